# Common part of the test bench scripts: compiles the simulation libraries of the families that the
# model's WYSIWYG blocks need, the imported HDL, the model's HDL and then the test bench, and runs
# the test bench for the model's simulation time (SimulationTime, set by the simdata script).
if {[info exists env(QUARTUS_ROOTDIR)]} {
	set quartusdir $env(QUARTUS_ROOTDIR)
}
proc compile_hdl {library files} {
	foreach file $files {
		switch -- [string tolower [file extension $file]] {
			.vhd - .vhdl { vcom -93 -work $library $file }
			.v { vlog -work $library $file }
		}
	}
}
source $simdata
vlib work
vmap work work
if {[file exists $wysiwyglist]} {
	source $wysiwyglist
	foreach family $WYSIWYG_FAMILY_LIST {
		set library [string tolower [string map {" " ""} $family]]
		vlib $library
		vmap $library $library
		compile_hdl $library [glob -nocomplain [file join $quartusdir eda sim_lib ${library}_atoms.vhd] \
			[file join $quartusdir eda sim_lib ${library}_components.vhd]]
	}
}
compile_hdl work [lsort [glob -nocomplain -directory $importdir *.vhd *.v]]
set tbfiles [glob -nocomplain -directory $outputdir $testbench.vhd]
set hdlfiles {}
foreach file [lsort [glob -nocomplain -directory $outputdir *.vhd *.v]] {
	if {[lsearch -exact $tbfiles $file] < 0} {
		lappend hdlfiles $file
	}
}
compile_hdl work $hdlfiles
compile_hdl work $tbfiles
vsim -t ps work.$testbench
run {*}$SimulationTime
