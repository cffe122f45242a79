/*
 * Plain mutable record of one port: its connection point, direction, lower bound and width, name,
 * role, VHDL type and VHDL width expression. Each getter returns exactly what the matching setter
 * last stored, with no checking or derivation between fields, and toString yields only the name.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;

public class PortImpl extends ExtensibleImpl implements IPort, IMutablePort {

    private IConnectionPoint ConnectionPoint;
    /**
     * The field shares its name with its type Direction; Java keeps type and variable names apart,
     * so the getter's return type still resolves to the type.
     */
    private Direction Direction;
    /**
     * Both integers read 0 until set, and Width is never computed from VhdlWidthExpression or the
     * other way round.
     */
    private int LowerBound;
    private int Width;
    private String Name;
    private String Role;
    private String VhdlWidthExpression;
    private IPort.VhdlType VhdlType;

    @Override
    public IConnectionPoint getConnectionPoint() {
        return ConnectionPoint;
    }

    @Override
    public Direction getDirection() {
        return Direction;
    }

    @Override
    public int getLowerBound() {
        return LowerBound;
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getRole() {
        return Role;
    }

    @Override
    public IPort.VhdlType getVhdlType() {
        return VhdlType;
    }

    @Override
    public String getVhdlWidthExpression() {
        return VhdlWidthExpression;
    }

    @Override
    public int getWidth() {
        return Width;
    }

    @Override
    public void setConnectionPoint(IConnectionPoint ConnectionPoint) {
        this.ConnectionPoint = ConnectionPoint;
    }

    @Override
    public void setDirection(Direction Direction) {
        this.Direction = Direction;
    }

    @Override
    public void setLowerBound(int LowerBound) {
        this.LowerBound = LowerBound;
    }

    @Override
    public void setName(String Name) {
        this.Name = Name;
    }

    @Override
    public void setRole(String Role) {
        this.Role = Role;
    }

    @Override
    public void setVhdlType(IPort.VhdlType VhdlType) {
        this.VhdlType = VhdlType;
    }

    @Override
    public void setVhdlWidthExpression(String VhdlWidthExpression) {
        this.VhdlWidthExpression = VhdlWidthExpression;
    }

    @Override
    public void setWidth(int Width) {
        this.Width = Width;
    }

    @Override
    public String toString() {
        // Returns null while no name has been set.
        return Name;
    }
}
