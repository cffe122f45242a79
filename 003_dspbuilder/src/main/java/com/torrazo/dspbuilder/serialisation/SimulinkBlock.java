/*
 * Represents a plain Simulink block whose sub type string and name/value parameters are kept as
 * given. It is written out as a SimulinkBlock element wrapped in a Block and is always marked
 * non-synthesizable.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;

/**
 * A plain Simulink block with a sub type and parameters, serialised as a
 * non-synthesizable SimulinkBlock.
 */
public class SimulinkBlock extends AbstractBlock
{
   private String blockType;

   public SimulinkBlock( SimulinkPath name )
   {
      super( name );
   }

   @Override
   public SimulinkBlockType getBlockType()
   {
      return SimulinkBlockType.SimulinkBlock;
   }

   public void setBlockSubType( String blockType )
   {
      this.blockType = blockType;
   }

   @Override
   public String getBlockSubType()
   {
      return this.blockType;
   }

   @Override
   public Block serialise()
   {
      com.torrazo.dspbuilder.mdlxml.component_gen.SimulinkBlock simulinkBlock =
         new com.torrazo.dspbuilder.mdlxml.component_gen.SimulinkBlock();
      // The base class setupCommon runs first; the name, the synthesizable flag and the type for
      // this element are then set on top of it.
      setupCommon( simulinkBlock );
      simulinkBlock.setName(getName());
      simulinkBlock.setSynthesizable(isSynthesizable());

      simulinkBlock.setType( ComponentSpecializationType.SIMULINKBLOCK );
      Block b = new Block();
      b.setSimulinkBlock(simulinkBlock);
      return b;
   }

   public void addParameter( String name, String value )
   {
      // The parameters go into the map returned by getParameters, so a repeated name replaces the
      // earlier value.
      this.getParameters().put( name, value );
   }

   public boolean isSynthesizable()
   {
      // Always false here, so serialise marks every such block as not synthesizable.
      return false;
   }

}
