#!/usr/bin/env bash
# Builds the JNI stand-ins (and the collector jar) into the stand-in installation root (stubs/quartus/dsp_builder/bin and bin64).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for bin in bin bin64; do
  out="$here/../quartus/dsp_builder/$bin"; mkdir -p "$out"
  for lib in BlockInfo PortManager; do
    gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$here/$lib.c"
  done
done
# The collector stand-ins (stubs/java/com/torrazo/entity/gen) as <root>/cusp/bin/jvgen.jar.
tmp=$(mktemp -d); mkdir -p "$here/../quartus/cusp/bin"
javac -d "$tmp" "$here"/../java/com/torrazo/entity/gen/{collector/CollectorMain,simulation/SimulationCollectorMain}.java
jar cf "$here/../quartus/cusp/bin/jvgen.jar" -C "$tmp" . && rm -rf "$tmp"
