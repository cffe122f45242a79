/*
 * Turns a block's XML description, found on the classpath under the block's name, into a populated
 * BlockTemplate. getBlockTemplate checks that the resource exists, parses it through the inherited
 * loadDocument, and hands the root element to createBlock. createBlock picks the template subclass
 * from BLOCKTEMPLATECLASS, copies the root attributes, then walks the child elements in document
 * order and sends each known tag to an add... helper that fills the same template. Type, bit-width
 * and clock propagation expressions are built by three recursive factories, one for each
 * expression grammar. The resulting tree of ExpressionTemplate objects is attached to the port it
 * came from.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.blockset.DocumentationStrings;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.templates.AddTemplate;
import com.torrazo.dspbuilder.propagation.templates.BinaryPointCastTemplate;
import com.torrazo.dspbuilder.propagation.templates.BitWidthInferredPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.BitWidthPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.ClockBlackBoxInputsTemplate;
import com.torrazo.dspbuilder.propagation.templates.ClockInferredPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.ClockPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.ConstantExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.ExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.JoinTemplate;
import com.torrazo.dspbuilder.propagation.templates.MeetTemplate;
import com.torrazo.dspbuilder.propagation.templates.MultiplyTemplate;
import com.torrazo.dspbuilder.propagation.templates.TypeInferredPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.TypePortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderPortTypeValue;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;
import com.torrazo.etc.genericentity.ParameterRangeImpl;
import com.torrazo.etc.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stateless apart from what the XMLParser superclass keeps, so one instance can parse many blocks
 * one after another. Each call builds and returns a fresh template, and every helper writes only
 * into the template it is given.
 */
public class BlockXMLParser extends XMLParser
{
    /**
     * Default for the per-block debug flag, used when the root element's debug attribute is
     * neither "true" nor "false". Package-private, so other classes in this package can read it.
     */
    static final boolean GLOBAL_DEBUG = true;
    /**
     * Passed to the XMLParser constructor. Every block document loaded by this parser is handled
     * against this one schema location.
     */
    private static final String SCHEMA_PATH = "com.torrazo.dspbuilder.blockset.Block";

    public BlockXMLParser()
    {
        super(SCHEMA_PATH);
    }

    /**
     * Returns the template for a named block, or throws UnknownBlockException when no
     * "<blockName>.xml" resource exists. Failures while reading the template's contents come back
     * as BlockTemplateException, whose message names the block's id.
     */
    public BlockTemplate getBlockTemplate(String blockName) throws DSPBuilderException
    {
        // Opening the stream first lets a missing resource be reported as the specific
        // UnknownBlockException, before loadDocument gets a chance to fail in some more general
        // way.
        InputStream is = ResourceLoader.resourceStream(blockName, ".xml");
        if (is == null)
        {
            throw new UnknownBlockException("Resource '" + blockName + ".xml' not found on classpath");
        }
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            // The stream was only needed for the existence check.
        }
        // The actual parse happens here, through the superclass and with the same name and
        // extension. The returned element is the document's root.
        Element top = loadDocument(blockName, "xml");

        // Only the exact strings "true" and "false" override the default. A missing attribute
        // yields "" from the DOM, and that, like any other value, keeps GLOBAL_DEBUG.
        boolean debug = GLOBAL_DEBUG;

        if (top.getAttribute("debug").equals("true"))
            debug = true;
        else if (top.getAttribute("debug").equals("false"))
            debug = false;

        // The debug flag decided here is passed on, but createBlock checks the same attribute
        // again with the same rule, so both give the same result.
        return createBlock(blockName, top, debug);
    }

    /**
     * Builds the template in three stages: the subclass from template_class, the block class and
     * scalar root attributes, then every child element in document order. Errors from the subclass
     * and block-class lookups are thrown directly. Errors raised while reading attributes and
     * children are wrapped in one that names the block's id.
     */
    private BlockTemplate createBlock(String blockid, Element top, boolean debug) throws BlockTemplateException
    {

        BlockTemplate block;
        String templateClassName;
        // Uppercasing makes the lookup case-insensitive. For example,
        // template_class="avalonMMSlave" becomes "AVALONMMSLAVE" and selects
        // AvalonMMSlaveTemplate. When the attribute is absent the plain BLOCK template is used.
        if (top.hasAttribute("template_class"))
            templateClassName = top.getAttribute("template_class").toUpperCase();
        else
            templateClassName = "BLOCK";

        try
        {
            // valueOf throws IllegalArgumentException for a name that is not a constant, and the
            // catch below turns that into a readable BlockTemplateException.
            BLOCKTEMPLATECLASS classType = BLOCKTEMPLATECLASS.valueOf(templateClassName);
            block = classType.create(blockid);
            // create returns null when reflection fails, including for an entry registered without
            // a class such as COMPONENT. That null is reported here rather than passed on.
            if (block == null)
                throw new BlockTemplateException("Cannot instantiate block template class " + templateClassName +
                    "\n For block " + blockid);
        }
        catch (IllegalArgumentException e)
        {
            throw new BlockTemplateException("Unrecognized block template class " + templateClassName +
                "\n For block " + blockid);
        }

        String className;
        // Same case-insensitive lookup, this time into BlockTemplate.BLOCKCLASS. An absent class
        // attribute means BLOCKCLASS.BLOCK.
        if (top.hasAttribute("class"))
        {
            className = top.getAttribute("class").toUpperCase();
            try
            {
                block.setBlockClass(BlockTemplate.BLOCKCLASS.valueOf(className));
            }
            catch (IllegalArgumentException e)
            {
                throw new BlockTemplateException("Unrecognized block class " + className + "\n For block " + blockid);
            }
        }
        else
            block.setBlockClass(BlockTemplate.BLOCKCLASS.BLOCK);

        if (top.getAttribute("debug").equals("true"))
            debug = true;
        else if (top.getAttribute("debug").equals("false"))
            debug = false;

        // getAttribute gives "" rather than null when name is absent, so the template's name is
        // never null here.
        block.setName(top.getAttribute("name"));

        try
        {
            // Boolean.parseBoolean is true only for "true" in any letter case. A missing attribute
            // ("") or a value such as "yes" gives false, and the same holds for unique and
            // toplevel below.
            block.setDeprecated(Boolean.parseBoolean(top.getAttribute("deprecated")));

            block.setFullName(top.getAttribute("fullname"));

            block.setUnique(Boolean.parseBoolean(top.getAttribute("unique")));

            block.setTopLevel(Boolean.parseBoolean(top.getAttribute("toplevel")));

            // init_func is optional. The setter is skipped entirely when it is absent, so the
            // template keeps whatever default it already has.
            if (top.hasAttribute("init_func"))
                block.setInitFunction(top.getAttribute("init_func"));

            boolean isSubsystem = false;

            // The comparison is exact and case-sensitive: only simulinktype="subsystem" marks a
            // subsystem. Every other value, or no attribute, leaves it false.
            if (top.hasAttribute("simulinktype"))
            {
                if (top.getAttribute("simulinktype").equals("subsystem"))
                {
                    isSubsystem = true;
                }
            }

            block.setSubsystem(isSubsystem);

            Element child;
            // The walker visits only element children, in document order. Since the helpers append
            // to the template as they go, ports, parameters and layers keep the order they have in
            // the XML.
            ElementWalker walker = new ElementWalker(top);
            while ((child = walker.getNextElementOrNull()) != null)
            {
                String tagName = child.getTagName();

                // The order of elements matters in one place: an entity's portmap looks up ports
                // already added. So port elements must come before the entity element for iterable
                // ports to be mapped as iterable. Tags not listed here are passed over silently.
                if (tagName.equals("port"))
                {
                    addPortToBlock(block, child, debug);
                }
                else if (tagName.equals("param_group"))
                {
                    addParamGroupToBlock(block, child, debug);
                }
                else if (tagName.equals("parameter"))
                {
                    addParameterToBlock(block, child, null, debug);
                }
                else if (tagName.equals("constraint"))
                {
                    addConstraintToBlock(block, child, debug);
                }
                else if (tagName.equals("display"))
                {
                    addDisplayToBlock(block, child, debug);
                }
                else if (tagName.equals("model"))
                {
                    addModelToBlock(block, child, debug);
                }
                else if (tagName.equals("entity"))
                {
                    addEntityToBlock(block, child, debug);
                }
                else if (tagName.equals("documentation"))
                {

                    addDocumentationToBlock(block, child, debug);
                }
                else if (tagName.equals("simulink"))
                {
                    addSimulinkPropertiesToBlock(block, child, debug);
                }
                else if (tagName.equals("annotation"))
                {
                    addAnnotationToBlock(block, child, debug);
                }
            }

        }
        catch (BlockTemplateException e)
        {
            // Only BlockTemplateException is wrapped. Unchecked failures from the helpers, such as
            // NumberFormatException from Integer.parseInt or IllegalArgumentException from an enum
            // valueOf, propagate unwrapped.
            throw new BlockTemplateException("Error creating block template : " + block.getIdString(), e);
        }

        return block;
    }

    /**
     * Adds either one literal constraint taken from an expression attribute, or, for ref="port", a
     * pair of generated bus-width constraints. Any constraint element with neither attribute is
     * rejected. A ref value other than "port" adds nothing.
     */
    private void addConstraintToBlock(BlockTemplate block, Element child, boolean debug) throws BlockTemplateException
    {
        // enable_if and error_message default to "" when absent, so a bare expression attribute is
        // enough to make a constraint.
        if (child.hasAttribute("expression"))
        {
            String enableExp = child.getAttribute("enable_if");
            String expression = child.getAttribute("expression");
            String errorMessage = child.getAttribute("error_message");
            block.addConstraint(new Constraint(expression, errorMessage, enableExp));

        }
        else if (child.hasAttribute("ref"))
        {

            // For this form the element must have at least three child elements. Their value
            // attributes give, in order, the type expression, the left bit width and the right bit
            // width.
            if (child.getAttribute("ref").equals("port"))
            {
                // %1 stands for the type, %2 for bwl and %3 for bwr. Each expression is true
                // whenever the type is outside its family or the width condition holds, so it
                // fails only for an integer or fractional type with too small a width.
                String intInvalidString = "((%1) != \"Signed Integer\" & (%1) != \"Unsigned Integer\") | (%2) > 0";
                String fracInvalidString = "((%1) != \"Signed Fractional\" & (%1) != \"Unsigned Fractional\") | ((%2) + (%3) > 0)";
                ElementWalker walker = new ElementWalker(child);
                String type, bwl, bwr;
                try
                {
                    // getNextElement is expected to throw ElementWalkerException when the children
                    // run out, which is reported as too few arg elements.
                    type = walker.getNextElement().getAttribute("value");
                    bwl = walker.getNextElement().getAttribute("value");
                    bwr = walker.getNextElement().getAttribute("value");
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Not enough arg elements in constraint element");
                }
                // Plain textual substitution, with each value wrapped in the parentheses already
                // in the pattern. With args "t", "8" and "0", the integer check reads ((t) !=
                // "Signed Integer" & (t) != "Unsigned Integer") | (8) > 0.
                String intInvalidExp = intInvalidString
                    .replace("%1", type)
                    .replace("%2", bwl)
                    .replace("%3", bwr);

                String fracInvalidExp = fracInvalidString
                    .replace("%1", type)
                    .replace("%2", bwl)
                    .replace("%3", bwr);

                // Both generated constraints have an empty enable expression and fixed error
                // messages, regardless of the port they refer to.
                block.addConstraint(new Constraint(intInvalidExp, "Integer bus types must have a bit width greater than 0", ""));

                block.addConstraint(new Constraint(fracInvalidExp, "Fractional bus types must have a combined bit width greater than 0", ""));

            }
        }
        else
            throw new BlockTemplateException("constraint element must contain either an expression or ref attribute");
    }

    /**
     * Of the simulink element's children only callback is acted on. Each callback element becomes
     * one named callback on the template, and other child tags are passed over.
     */
    private void addSimulinkPropertiesToBlock(BlockTemplate block, Element child, boolean debug) throws BlockTemplateException
    {
        Element simulinkXMLProperties;
        ElementWalker walker = new ElementWalker(child);
        while ((simulinkXMLProperties = walker.getNextElementOrNull()) != null)
        {
            if (simulinkXMLProperties.getTagName().equals("callback"))
            {
                addCallback(block, simulinkXMLProperties, debug);
            }
        }

    }

    /**
     * Builds the callback body by concatenating the children in order. A line contributes its text
     * plus a newline. A template contributes an optional "assignto = " prefix, the generated call,
     * and ";\n".
     */
    private void addCallback(BlockTemplate block, Element simulinkXMLProperties, boolean debug) throws BlockTemplateException
    {
        Element textChild;
        StringBuilder callback = new StringBuilder();

        ElementWalker walker = new ElementWalker(simulinkXMLProperties);
        while ((textChild = walker.getNextElementOrNull()) != null)
        {
            // Line text is copied verbatim, so any MATLAB syntax it needs, such as a trailing
            // semicolon, must already be present in the text attribute.
            if (textChild.getTagName().equals("line"))
            {
                callback.append(textChild.getAttribute("text"));
                callback.append('\n');
            }
            else if (textChild.getTagName().equals("template"))
            {
                // For example, assignto="h" with name="CreateBlockObject" appends "h =
                // com.torrazo.dspbuilder.simulation.Mask.simpleInit('BlockFactory', '<id>',
                // bdroot(gcb), gcb);" followed by a newline.
                if (textChild.hasAttribute("assignto"))
                {
                    callback.append(textChild.getAttribute("assignto"));
                    callback.append(" = ");
                }
                String template = getMatlabTemplate(block, textChild.getAttribute("name"));
                callback.append(template);
                callback.append(";\n");
            }
        }

        // The callback is stored under the callback element's own name attribute, which is "" when
        // that attribute is absent.
        block.addCallback(simulinkXMLProperties.getAttribute("name"), callback.toString());
    }

    /**
     * Maps a template name to a generated MATLAB expression. Only "CreateBlockObject" is
     * recognised; any other name throws, which aborts the whole callback and therefore the block.
     */
    private String getMatlabTemplate(BlockTemplate block, String name) throws BlockTemplateException
    {
        if (name.equals("CreateBlockObject"))
        {
            // The block's id string is spliced in between single quotes. The call passes
            // bdroot(gcb) and gcb, so it is meant to run in the context of the current Simulink
            // block.
            StringBuilder s = new StringBuilder("com.torrazo.dspbuilder.simulation.Mask.simpleInit('BlockFactory', '");
            s.append(block.getIdString());
            s.append("', bdroot(gcb), gcb)");
            return s.toString();
        }
        throw new BlockTemplateException("Cannot create callback template from '" + name + "' for template " + block.getName());
    }

    /**
     * Sets the optional help file, then looks up each description child's key in
     * DocumentationStrings and stores the resulting text as the block description.
     */
    private void addDocumentationToBlock(BlockTemplate block, Element child, boolean debug) throws BlockTemplateException
    {
        if (child.hasAttribute("helpfile"))
        {
            block.setHelpFile(child.getAttribute("helpfile"));
        }

        Element textChild;
        ElementWalker walker = new ElementWalker(child);
        while ((textChild = walker.getNextElementOrNull()) != null)
        {
            if (textChild.getTagName().equals("description"))
            {
                try
                {
                    // A key that DocumentationStrings cannot resolve raises DSPBuilderException.
                    // It is rethrown as BlockTemplateException so createBlock can add the block id
                    // to the error.
                    block.setDescription(DocumentationStrings.getString(textChild.getAttribute("key")));
                }
                catch (DSPBuilderException e)
                {
                    throw new BlockTemplateException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Records the entity name, then adds each generic and portmap child. Other child tags are
     * passed over.
     */
    private void addEntityToBlock(BlockTemplate block, Element entityXML, boolean debug)
    {
        block.setEntityName(entityXML.getAttribute("name"));

        Element entityChild;
        ElementWalker walker = new ElementWalker(entityXML);

        // portmap children depend on the ports already added to the template, so this walk has to
        // happen after the block's port elements have been processed.
        while ((entityChild = walker.getNextElementOrNull()) != null)
        {
            String tagName = entityChild.getTagName();

            if (tagName.equals("generic"))
            {
                addGenericToBlock(block, entityChild, debug);
            }
            else if (tagName.equals("portmap"))
            {
                addEntityPortMapToBlock(block, entityChild, debug);
            }

        }
    }

    /**
     * Stores the name and expression attributes as given. Either one becomes "" when it is absent.
     */
    private void addAnnotationToBlock(BlockTemplate block, Element entityXML, boolean debug)
    {
        block.addAnnotation(entityXML.getAttribute("name"), entityXML.getAttribute("expression"));
    }

    /**
     * Turns a direction word into IPort.Direction constant form: the first letter uppercased and
     * the rest lowercased. For example, "INPUT" becomes "Input". The string must not be empty,
     * because charAt(0) throws on "".
     */
    private static IPort.Direction convertDirection(String direction)
    {
        return IPort.Direction.valueOf(Character.toUpperCase(direction.charAt(0)) + direction.substring(1).toLowerCase());
    }

    /**
     * Builds an EntityPortMapping that links a template-side port name to a name on the generated
     * entity, and registers it under the template-side name.
     */
    private void addEntityPortMapToBlock(BlockTemplate template, Element child, boolean debug)
    {

        String entityName = child.getAttribute("entityname");
        String varName = child.getAttribute("name");
        // An absent implicit attribute is stored as the string "none" rather than "".
        String interfaceExp = child.getAttribute("implicit");
        if (interfaceExp.equals(""))
            interfaceExp = "none";

        // When name is omitted the entity's name doubles as the port name. For example,
        // entityname="dout" with no name maps the template port "dout".
        if (varName.equals(""))
            varName = entityName;

        boolean iterable = false;
        boolean isAlpha = false;
        // A linear search through the ports added so far. The first port whose name matches
        // decides iterability. With no match the mapping is treated as a plain, non-iterable port.
        for (PortDescriptionTemplate portModel : template.getPorts())
        {
            if (varName.equals(portModel.getName()))
            {
                if (portModel instanceof IterablePortDescriptionTemplate)
                {
                    IterablePortDescriptionTemplate iterType = (IterablePortDescriptionTemplate) portModel;
                    iterable = true;
                    isAlpha = iterType.isAlpha();
                }
                break;
            }
        }

        // The direction is uppercased before convertDirection lowercases all but its first letter,
        // so any letter case in the XML ends up in the same form.
        EntityPortMapping portMapping = new EntityPortMapping(varName, entityName, interfaceExp, convertDirection(child.getAttribute("direction").toUpperCase()),
            iterable, isAlpha);
        template.addPortMap(varName, portMapping);
    }

    /**
     * Stores a generic's name and expression as given, with "" for any attribute that is missing.
     */
    private void addGenericToBlock(BlockTemplate block, Element entityXML, boolean debug)
    {
        block.addGeneric(entityXML.getAttribute("name"), entityXML.getAttribute("expression"));
    }

    /**
     * Builds one port description from a port element and its type, bitwidth and clock children,
     * then appends it to the block. Ports with a number attribute become iterable; all others
     * become simple ports.
     */
    private void addPortToBlock(BlockTemplate block, Element portXML, boolean debug) throws BlockTemplateException
    {
        String name = portXML.getAttribute("name");
        assert (name.length() > 0);
        // Like the other boolean attributes, complex is true only for "true" in any letter case.
        boolean complex = Boolean.parseBoolean(portXML.getAttribute("complex"));

        // Defaults are chosen so that later stages always get an expression string: "0" when
        // delayed is absent.
        String delayedExp = portXML.getAttribute("delayed");
        if (delayedExp.equals(""))
            delayedExp = "0";

        // allowFloatingPointOverride defaults to "1" only when the attribute is absent. Present
        // but empty, it stays "".
        String allowFloatingPointOverrideExp = "1";
        if (portXML.hasAttribute("allowFloatingPointOverride"))
        {
            allowFloatingPointOverrideExp = portXML.getAttribute("allowFloatingPointOverride");
        }

        // Unlike delayed, these two stay null when absent, and they are passed to the port that
        // way.
        String quantizationExp = null;
        String saturationExp = null;
        if (portXML.hasAttribute("quantization"))
            quantizationExp = portXML.getAttribute("quantization");
        if (portXML.hasAttribute("saturation"))
            saturationExp = portXML.getAttribute("saturation");

        // Simulink-only ports get no PortTypeTemplate, so portType stays null for them.
        boolean isSLPort = Boolean.parseBoolean(portXML.getAttribute("simulink"));

        PortTypeTemplate portType = null;
        PortDescriptionTemplate portModel = null;
        // Uppercased and looked up in ExtendedDirection. A missing or unknown direction makes
        // valueOf throw IllegalArgumentException, which this method does not convert.
        ExtendedDirection direction = ExtendedDirection.valueOf(portXML.getAttribute("direction").toUpperCase());

        // The type, bwl and bwr attributes are passed as raw strings. They are read only for
        // non-Simulink ports.
        if (!isSLPort)
        {
            portType = new PortTypeTemplate(portXML.getAttribute("type"), portXML.getAttribute("bwl"), portXML.getAttribute("bwr"));
        }

        // number marks a port that expands into a numbered set. labeltype="alpha" sets the alpha
        // flag, and any other value or no labeltype clears it.
        if (portXML.hasAttribute("number"))
        {

            portModel = new IterablePortDescriptionTemplate(
                name,
                portXML.getAttribute("label"),
                portXML.getAttribute("number"),
                portXML.getAttribute("labeltype").equals("alpha"),
                portType,
                direction,
                isSLPort);
        }
        else
        {
            String pl = portXML.getAttribute("label");
            if (pl == null)
            {
                pl = "";
            }

            // The conditional attribute is read only for simple ports. Iterable ports have no
            // counterpart here.
            SimplePortDescriptionTemplate simplePortModel = new SimplePortDescriptionTemplate(
                name,
                pl,
                portType,
                direction,
                isSLPort);
            simplePortModel.setConditional(portXML.getAttribute("conditional"));
            portModel = simplePortModel;
        }

        // These settings are shared by both kinds of port and are applied after construction.
        portModel.setComplex(complex);
        portModel.setAllowFloatingPointOverrideExpression(allowFloatingPointOverrideExp);
        portModel.setDelayedExpression(delayedExp);

        portModel.setQuantizationExpression(quantizationExp);
        portModel.setOverflowExpression(saturationExp);

        Element child;
        ElementWalker walker = new ElementWalker(portXML);

        // Each child element of the port is offered to addPropagationExpToPort. Children with
        // unrecognised tags leave the port unchanged.
        while ((child = walker.getNextElementOrNull()) != null)
            addPropagationExpToPort(portModel, child, debug);

        // The port is appended only after all its propagation expressions are set.
        block.addPort(portModel);

    }

    /**
     * Attaches one propagation expression to the port according to the child's tag. type and
     * bitwidth read their first child element as the expression root, while clock may carry naming
     * attributes and an optional expression.
     */
    private void addPropagationExpToPort(PortDescriptionTemplate portModel, Element portXML, boolean debug) throws BlockTemplateException
    {
        ElementWalker walker = new ElementWalker(portXML);

        try
        {
            // The first child element is required here; without one, getNextElement raises
            // ElementWalkerException, which the catch below rewraps. Any further children are
            // ignored.
            if (portXML.getTagName().equals("type"))
            {
                portModel.setPortTypeExpression(createTypePropagationExp(walker.getNextElement()));
            }
            else if (portXML.getTagName().equals("bitwidth"))
            {
                // bitwidth builds a full DSPBuilderType expression, covering widths as well as the
                // type, and stores it with setTypeExpression. type stores its result with
                // setPortTypeExpression.
                portModel.setTypeExpression(createFullTypePropagationExp(walker.getNextElement()));
            }
            else if (portXML.getTagName().equals("clock"))
            {
                // name_exp needs exactly one of two partners. When both are present, specify_exp
                // wins and use_base_exp is ignored.
                if (portXML.hasAttribute("name_exp"))
                {
                    portModel.setClockNameExpression(portXML.getAttribute("name_exp"));
                    if (portXML.hasAttribute("specify_exp"))
                    {
                        // Explicitly set the clock rate to the result of the
                        // expression
                        portModel.setSpecifyClockExpression(portXML.getAttribute("specify_exp"));
                    }
                    else if (portXML.hasAttribute("use_base_exp"))
                    {
                        portModel.setBaseClockExpression(portXML.getAttribute("use_base_exp"));
                    }
                    else
                    {
                        throw new BlockTemplateException("Cannot have name_exp attribute without either specify_exp or use_base_exp on port : " + portModel.getName());
                    }
                }
                // For clock the expression child is optional, unlike type and bitwidth. A clock
                // element with only attributes sets the naming but no clock expression.
                Element clockExp = walker.getNextElementOrNull();

                if (clockExp != null)
                {
                    portModel.setClockExpression(createClockPropagationExp(clockExp));
                }
            }
        }
        catch (ElementWalkerException e)
        {
            throw new BlockTemplateException("Error creating propagation expression", e);
        }
    }

    /**
     * Tag names allowed inside a type element. Constants are matched against the tag by valueOf,
     * so tags must be written in exactly this lowercase form.
     */
    private static enum TypeExpressionTag
    {
        portvalue,
        inferredportvalue, meet, join, constant;
    }

    /**
     * Tag names allowed inside a bitwidth element. These add arithmetic (add, multiply) and
     * binarypointcast to the operators allowed for types.
     */
    private static enum BitWidthExpressionTag
    {
        portvalue,
        inferredportvalue, constant, meet, join, add, multiply, binarypointcast;
    }

    /**
     * Tag names allowed inside a clock element. There is no meet and no constant here.
     */
    private static enum ClockExpressionTag
    {
        portvalue, inferredportvalue, join, blackboxinputs;
    }

    /**
     * Recursively turns a clock expression element into an ExpressionTemplate over clock names.
     * port value leaves read name and direction attributes, and join combines its children.
     */
    private ExpressionTemplate<String> createClockPropagationExp(Element typeXML) throws BlockTemplateException
    {

        ExpressionTemplate<String> exp;
        ClockExpressionTag type;
        try
        {
            // An unknown tag fails here, before the switch. The message says "type expression"
            // although this is the clock grammar.
            type = ClockExpressionTag.valueOf(typeXML.getTagName());
        }
        catch (IllegalArgumentException e)
        {
            throw new BlockTemplateException("Unknown expression type '" + typeXML.getTagName() + "' in type expression");
        }

        switch (type)
        {
            case portvalue:
                exp = new ClockPortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            case inferredportvalue:
                exp = new ClockInferredPortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            // join needs at least one child. The first is fetched with the throwing
            // getNextElement, the rest with the null-returning variant, and each child is parsed
            // recursively in document order.
            case join:
                ElementWalker walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<String>> children = new ArrayList<ExpressionTemplate<String>>();

                    Element childXML = walker.getNextElement();

                    while (childXML != null)
                    {
                        children.add(createClockPropagationExp(childXML));
                        childXML = walker.getNextElementOrNull();
                    }
                    exp = new JoinTemplate<String>(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Join expression type requires at least one sub-expression");
                }
                break;
            case blackboxinputs:
                exp = new ClockBlackBoxInputsTemplate();
                break;
            default:
                throw new BlockTemplateException("Unsupported expression type '" + typeXML.getTagName() + "' in clock expression");
        }
        return exp;
    }

    /**
     * Recursively turns a bitwidth expression element into an ExpressionTemplate over
     * DSPBuilderType values. Leaves are port values, inferred port values or constants; inner
     * nodes combine sub-expressions built by the same method.
     */
    private ExpressionTemplate<DSPBuilderType> createFullTypePropagationExp(Element typeXML) throws BlockTemplateException
    {
        ExpressionTemplate<DSPBuilderType> exp;
        BitWidthExpressionTag type;
        try
        {
            type = BitWidthExpressionTag.valueOf(typeXML.getTagName());
        }
        catch (IllegalArgumentException e)
        {
            throw new BlockTemplateException("Unknown expression type '" + typeXML.getTagName() + "' in type expression");
        }

        switch (type)
        {
            case portvalue:
                exp = new BitWidthPortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            case inferredportvalue:
                exp = new BitWidthInferredPortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            case constant:
                // Missing widths default to 0. For example, <constant value="..." bwl="8"/> gives
                // a constant type with bwl 8 and bwr 0. A non-numeric width makes Integer.parseInt
                // throw NumberFormatException, which is not caught.
                int bwl = 0, bwr = 0;

                if (typeXML.hasAttribute("bwl"))
                    bwl = Integer.parseInt(typeXML.getAttribute("bwl"));
                if (typeXML.hasAttribute("bwr"))
                    bwr = Integer.parseInt(typeXML.getAttribute("bwr"));
                // The value attribute goes through PortDescription.typeFromString to get the port
                // type enclosed in the constant.
                DSPBuilderTypeValue typeVal = new DSPBuilderTypeValue(new DSPBuilderType(bwl, bwr, PortDescription.typeFromString(typeXML.getAttribute("value"))));

                exp = new ConstantExpressionTemplate<DSPBuilderType>(typeVal);
                break;
            // meet, join and add share one pattern: every child element, at least one, is parsed
            // recursively and the list keeps document order.
            case meet:
                ElementWalker walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<DSPBuilderType>> children = new ArrayList<ExpressionTemplate<DSPBuilderType>>();
                    Element childXML = walker.getNextElement();

                    while (childXML != null)
                    {
                        children.add(createFullTypePropagationExp(childXML));
                        childXML = walker.getNextElementOrNull();
                    }
                    exp = new MeetTemplate<DSPBuilderType>(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Meet expression type requires at least one sub-expression");
                }
                break;
            case join:
                walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<DSPBuilderType>> children = new ArrayList<ExpressionTemplate<DSPBuilderType>>();

                    Element childXML = walker.getNextElement();

                    while (childXML != null)
                    {
                        children.add(createFullTypePropagationExp(childXML));
                        childXML = walker.getNextElementOrNull();
                    }
                    exp = new JoinTemplate<DSPBuilderType>(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Join expression type requires at least one sub-expression");
                }
                break;
            // add takes the whole list of children, so it accepts one or more operands.
            case add:
                walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<DSPBuilderType>> children = new ArrayList<ExpressionTemplate<DSPBuilderType>>();

                    Element childXML1 = walker.getNextElement();

                    while (childXML1 != null)
                    {
                        children.add(createFullTypePropagationExp(childXML1));
                        childXML1 = walker.getNextElementOrNull();
                    }
                    exp = new AddTemplate(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Join expression type requires at least one sub-expression");
                }
                break;
            // multiply uses exactly the first two child elements. Fewer raise the exception below,
            // and any extra children are never read.
            case multiply:
                walker = new ElementWalker(typeXML);
                try
                {
                    // Argument order follows document order: the first child is arg1 and the
                    // second is arg2.
                    ExpressionTemplate<DSPBuilderType> arg1Exp = createFullTypePropagationExp(walker.getNextElement());
                    ExpressionTemplate<DSPBuilderType> arg2Exp = createFullTypePropagationExp(walker.getNextElement());

                    exp = new MultiplyTemplate(arg1Exp, arg2Exp);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Multiply expression type requires two sub-expressions");
                }
                break;
            // Each operand of binarypointcast is wrapped in its own child element. The expression
            // parsed is the first child of each wrapper, and both wrappers are required.
            case binarypointcast:
                walker = new ElementWalker(typeXML);
                ExpressionTemplate<DSPBuilderType> arg1, arg2;
                try
                {
                    // For example, <binarypointcast><a><portvalue .../></a><b><constant
                    // .../></b></binarypointcast> parses the portvalue as arg1 and the constant as
                    // arg2. The wrapper tag names themselves are not checked.
                    arg1 = createFullTypePropagationExp(new ElementWalker(walker.getNextElement()).getNextElement());
                    arg2 = createFullTypePropagationExp(new ElementWalker(walker.getNextElement()).getNextElement());

                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Binary point cast expression type requires one sub-expression");
                }
                exp = new BinaryPointCastTemplate(arg1, arg2);
                break;
            default:
                throw new BlockTemplateException("Unsupported expression type '" + typeXML.getTagName() + "' in type expression");
        }

        return exp;
    }

    /**
     * Recursively turns a type expression element into an ExpressionTemplate over
     * DSPBuilderPortType alone, with no bit widths. It has the same leaf and meet/join structure
     * as the bitwidth grammar, minus the arithmetic.
     */
    private ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> createTypePropagationExp(Element typeXML) throws BlockTemplateException
    {
        ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> exp;
        TypeExpressionTag type;
        try
        {
            type = TypeExpressionTag.valueOf(typeXML.getTagName());
        }
        catch (IllegalArgumentException e)
        {
            throw new BlockTemplateException("Unknown expression type '" + typeXML.getTagName() + "' in type expression");
        }
        // A tag that valueOf accepted always has a case below, since every TypeExpressionTag
        // constant is handled.
        switch (type)
        {
            case portvalue:
                exp = new TypePortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            case inferredportvalue:
                exp = new TypeInferredPortValueExpressionTemplate(typeXML.getAttribute("name"), typeXML.getAttribute("direction"));
                break;
            case meet:
                ElementWalker walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<DSPBuilderType.DSPBuilderPortType>> children = new ArrayList<ExpressionTemplate<DSPBuilderType.DSPBuilderPortType>>();

                    Element childXML = walker.getNextElement();

                    while (childXML != null)
                    {
                        children.add(createTypePropagationExp(childXML));
                        childXML = walker.getNextElementOrNull();
                    }
                    exp = new MeetTemplate<DSPBuilderType.DSPBuilderPortType>(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Meet expression type requires at least one sub-expression");
                }
                break;
            case join:
                walker = new ElementWalker(typeXML);
                try
                {
                    List<ExpressionTemplate<DSPBuilderType.DSPBuilderPortType>> children = new ArrayList<ExpressionTemplate<DSPBuilderType.DSPBuilderPortType>>();

                    Element childXML = walker.getNextElement();

                    while (childXML != null)
                    {
                        children.add(createTypePropagationExp(childXML));
                        childXML = walker.getNextElementOrNull();
                    }
                    exp = new JoinTemplate<DSPBuilderType.DSPBuilderPortType>(children);
                }
                catch (ElementWalkerException e)
                {
                    throw new BlockTemplateException("Join expression type requires at least one sub-expression");
                }
                break;
            // Only the value attribute matters for a port-type constant. Any bwl or bwr given here
            // is not read.
            case constant:
                DSPBuilderPortTypeValue dtypeVal = new DSPBuilderPortTypeValue(PortDescription.typeFromString(typeXML.getAttribute("value")));
                exp = new ConstantExpressionTemplate<DSPBuilderType.DSPBuilderPortType>(dtypeVal);

                break;

            default:
                throw new BlockTemplateException("Unsupported expression type '" + typeXML.getTagName() + "' in type expression");
        }

        return exp;
    }

    /**
     * A param_group only passes its name down to each parameter child. Other children are passed
     * over, and the group itself is not registered as a separate object.
     */
    private void addParamGroupToBlock(BlockTemplate block, Element paramGroupXML, boolean debug) throws BlockTemplateException
    {
        String groupName = paramGroupXML.getAttribute("name");

        Element child;
        ElementWalker walker = new ElementWalker(paramGroupXML);

        while ((child = walker.getNextElementOrNull()) != null)
        {
            // Every parameter in the group goes through the same validation as a top-level one,
            // with the group name passed instead of null.
            if (child.getTagName().equals("parameter"))
            {
                addParameterToBlock(block, child, groupName, debug);
            }
        }
    }

    /**
     * Validates one parameter element and adds a Popup, CheckBox or Edit description with its
     * expression, visibility conditions and integer ranges. Invalid definitions throw
     * BlockTemplateException. A parameter whose grouping does not match the block is skipped with
     * a message on standard error instead.
     */
    private void addParameterToBlock(BlockTemplate block, Element paramXML, String groupName, boolean debug) throws BlockTemplateException
    {
        String varName = paramXML.getAttribute("name");

        // Names must start with an ASCII letter followed by letters, digits or underscores.
        // "gain2" passes, while "2gain", "_gain" and "" are rejected.
        if (varName.matches("^[a-zA-Z]\\w*$") == false)
        {
            throw new BlockTemplateException("Parameter name '" + varName + "' is invalid.");
        }

        // The first parameter added fixes the block's mode, either all inside param_groups or all
        // at top level. A later one that does not match is dropped, not reported as an error.
        if (block.getParams().isEmpty())
        {
            block.setParametersGrouped(groupName != null);
        }
        else if ((groupName != null) != block.areParametersGrouped())
        {
            System.err.println("Can't mix param_group and unnested parameters in XML description");
            System.err.println("Skipping parameter " + paramXML.getAttribute("name"));
            return;
        }

        // Missing label, default or evaluable attributes become "". So evaluable is true only for
        // the exact lowercase string "true".
        String varLabel = paramXML.getAttribute("label");
        String defaultValue = paramXML.getAttribute("default");
        String evaluableString = paramXML.getAttribute("evaluable");

        // expression and expression_early are mutually exclusive. The chosen string is kept with a
        // flag that records which one was used, and neither present leaves propagationExp null.
        String propagationExp = null;
        boolean expressionEarly = false;
        if (paramXML.hasAttribute("expression"))
        {
            propagationExp = paramXML.getAttribute("expression");
            if (paramXML.hasAttribute("expression_early"))
            {
                throw new BlockTemplateException("Parameter " + varName + " has both an expression and an expression_early attribute");
            }
        }
        else if (paramXML.hasAttribute("expression_early"))
        {
            propagationExp = paramXML.getAttribute("expression_early");
            expressionEarly = true;
        }

        // Compared case-sensitively, unlike the parseBoolean attributes above. evaluable="True"
        // counts as false.
        boolean evaluable = evaluableString.equals("true");

        // passthrough defaults to true when absent. When present it is true only for exactly
        // "true".
        boolean passthrough = true;
        if (paramXML.hasAttribute("passthrough"))
        {
            passthrough = paramXML.getAttribute("passthrough").equals("true");
        }

        ParameterDescription param;

        // Any type other than POPUP or CHECKBOX ends up as an Edit parameter. Only an explicit
        // EDIT may carry a range, though.
        ParameterType type = ParameterType.typeFromString(paramXML.getAttribute("type"));

        if (type == ParameterType.POPUP)
        {
            Element child;
            ElementWalker walker = new ElementWalker(paramXML);

            child = walker.getNextElementOrNull();

            PopupParameterDescription popupParam = new PopupParameterDescription(
                varName,
                varLabel,
                defaultValue,
                passthrough);
            // Options come either from a single referenced set, when the first child is options,
            // or from every option child in order. In the ref case, the remaining children are not
            // read as options.
            if (child != null && child.getTagName().equals("options"))
            {
                popupParam.addPopupOptions(child.getAttribute("ref"));
            }
            else if (child != null)
            {
                // The do-while starts at the child already fetched above, so the first option is
                // not skipped.
                do
                {
                    if (child.getTagName().equals("option"))
                    {
                        popupParam.addPopupOption(child.getAttribute("name"));
                    }

                    child = walker.getNextElementOrNull();
                }
                while (child != null);
            }

            // The default has to be one of the options collected above. With options "A" and "B"
            // and default="C", the popup is rejected.
            if (!popupParam.checkValid(popupParam.getDefaultValue()))
            {
                throw new BlockTemplateException("Default value '" +
                    popupParam.getDefaultValue() +
                    "' for popup parameter '" +
                    popupParam.getVariableName() +
                    "' is invalid");
            }
            param = popupParam;
        }
        else if (type == ParameterType.CHECKBOX)
        {
            String checkedDefault;
            // An empty default means "off". Otherwise the value is lowercased and must then be
            // "on" or "off", so "ON" is accepted as "on" and "yes" is rejected.
            if (defaultValue.length() == 0)
            {
                checkedDefault = "off";
            }
            else
            {
                checkedDefault = defaultValue.toLowerCase();

                if (!checkedDefault.equals("off") && !checkedDefault.equals("on"))
                {
                    throw new BlockTemplateException("Default value '" + checkedDefault + "' for checkbox parameter '" + varName + "' is invalid");
                }
            }

            // The normalised lowercase default is stored, not the raw attribute.
            param = new CheckBoxParameterDescription(varName, varLabel, checkedDefault, evaluable, passthrough);
        }
        else if (type == ParameterType.EDIT)
        {
            param = new EditParameterDescription(
                varName,
                varLabel,
                defaultValue,
                evaluable,
                passthrough);
        }
        else
        {
            // Unrecognised parameter types are built exactly like EDIT here. Because type keeps
            // its original value, such a parameter still fails if it declares a range.
            param = new EditParameterDescription(
                varName,
                varLabel,
                defaultValue,
                evaluable,
                passthrough);
        }

        // hide_if and enable_if are passed as "" when absent. setGroup receives null for top-level
        // parameters.
        param.setHideIfExp(paramXML.getAttribute("hide_if"));
        param.setEnableIfExp(paramXML.getAttribute("enable_if"));
        param.setGroup(groupName);

        // setExpression is called only when one of the two attributes was present, along with
        // whether it was the early form.
        if (propagationExp != null)
        {
            param.setExpression(propagationExp, expressionEarly);
        }

        // redraw_on_change is accepted only on non-evaluable parameters. When both are true, the
        // exception is thrown even though setCausesRedraw has already run.
        if (paramXML.getAttribute("redraw_on_change").equals("true"))
        {
            param.setCausesRedraw(true);
            if (evaluable)
            {
                throw new BlockTemplateException("Parameter '" + varName + "' has both redraw_on_change and evaluable set to true.");
            }
        }

        Element child;
        ElementWalker walker = new ElementWalker(paramXML);

        while ((child = walker.getNextElementOrNull()) != null)
        {
            // The children are walked again, so for a popup the option children are read twice.
            // Only range tags matter in this pass.
            if (child.getTagName().equals("range"))
            {
                // Ranges are checked against the declared type. A range on a POPUP, CHECKBOX or
                // unrecognised type aborts the block.
                if (type != ParameterType.EDIT)
                {
                    throw new BlockTemplateException("Parameter '" + varName + "' has a range, but is of type '" + type.toString() + "'.");
                }

                // Each range element becomes its own range object, so one parameter may carry
                // several ranges.
                IMutableParameterRange range = new ParameterRangeImpl();
                // exact sets both bounds to one value, so exact="4" gives low 4 and high 4.
                // Otherwise each of low and high is set only when present, leaving the other at
                // the range's default.
                if (child.hasAttribute("exact"))
                {
                    Integer value = Integer.parseInt(child.getAttribute("exact"));
                    range.setHigh(value);
                    range.setLow(value);
                }
                else
                {
                    if (child.hasAttribute("low"))
                    {
                        range.setLow(Integer.parseInt(child.getAttribute("low")));
                    }

                    if (child.hasAttribute("high"))
                    {
                        range.setHigh(Integer.parseInt(child.getAttribute("high")));
                    }
                }

                param.addRange(range);
            }
        }

        // A parameter added here has passed every check above. Parameters that fail throw before
        // reaching this point, or, for a grouping mismatch, return early.
        block.addParameter(param);
    }

    /**
     * Copies the icon's display attributes, then builds its graphic layers in document order.
     * layers children register libraries and graphic children become layers.
     */
    private void addDisplayToBlock(BlockTemplate block, Element displayXML, boolean debug) throws BlockTemplateException
    {
        Element textChild;

        // The frame is visible only for exactly "visible". A missing attribute means no frame.
        block.setFrameVisible(displayXML.getAttribute("frame").equals("visible"));

        // Width and height are set only when present. A non-numeric value raises an uncaught
        // NumberFormatException.
        if (displayXML.hasAttribute("width"))
        {
            block.setWidth(Integer.parseInt(displayXML.getAttribute("width")));
        }

        if (displayXML.hasAttribute("height"))
        {
            block.setHeight(Integer.parseInt(displayXML.getAttribute("height")));
        }

        if (displayXML.hasAttribute("units"))
        {
            // Units are matched case-insensitively against IconUnits. Unlike orientation below, an
            // unknown unit's IllegalArgumentException is not converted.
            block.setUnits(IconUnits.valueOf(displayXML.getAttribute("units").toUpperCase()));
        }

        if (displayXML.hasAttribute("opaque"))
        {
            block.setOpaque(Boolean.parseBoolean(displayXML.getAttribute("opaque")));
        }

        if (displayXML.hasAttribute("rotatable"))
        {
            block.setRotatable(Boolean.parseBoolean(displayXML.getAttribute("rotatable")));
        }

        if (displayXML.hasAttribute("orientation"))
        {
            String orientation = displayXML.getAttribute("orientation");
            // Orientation is matched case-insensitively against
            // AbstractBlockTemplate.Orientations, and an unknown name becomes a
            // BlockTemplateException.
            try
            {
                block.setOrientation(AbstractBlockTemplate.Orientations.valueOf(orientation.toUpperCase()));
            }
            catch (IllegalArgumentException e)
            {
                throw new BlockTemplateException("Illegal orientation \"" + orientation + "\"", e);
            }
        }

        if (displayXML.hasAttribute("hidename"))
        {
            block.setNameHidden(Boolean.parseBoolean(displayXML.getAttribute("hidename")));
        }

        if (displayXML.hasAttribute("update_always"))
        {
            block.setUpdateDisplayAlways(Boolean.parseBoolean(displayXML.getAttribute("update_always")));
        }

        ElementWalker walker = new ElementWalker(displayXML);
        // Libraries accumulate as the walk proceeds, so a graphic's layer lookup only sees layers
        // elements that came before it in the XML.
        LayerLibraryList layerLibraries = new LayerLibraryList();

        while ((textChild = walker.getNextElementOrNull()) != null)
        {
            String name = textChild.getTagName();
            // Child tags other than layers and graphic are passed over.
            if (name.equals("layers"))
            {
                // We will search these layer libraries for included
                // layers
                layerLibraries.addLibrary(textChild.getAttribute("name"));
            }
            else if (name.equals("graphic"))
            {
                // Create the icon with various built-in layer types (lines, image,
                // text)
                if (textChild.hasAttribute("line"))
                {
                    // The attributes are checked in a fixed order: line, disp, layer, image. Only
                    // the first one present is used, and a graphic with none of them adds nothing.
                    // cond is "" when absent.
                    Layer l = new Layer(
                        textChild.getAttribute("line"),
                        textChild.getAttribute("cond"),
                        true);
                    block.addGraphicLayer(l);
                }
                else if (textChild.hasAttribute("disp"))
                {
                    // disp text is placed inside single quotes without escaping. disp="Gain"
                    // becomes disp('Gain');.
                    Layer l = new Layer(
                        "disp(\'" + textChild.getAttribute("disp") + "\');",
                        textChild.getAttribute("cond"),
                        false);
                    block.addGraphicLayer(l);
                }
                // Load the layer definition from the layer libraries
                else if (textChild.hasAttribute("layer"))
                {
                    // The layer is created from its name by looking it up in the libraries
                    // registered so far.
                    Layer l = layerLibraries.createLayer(
                        textChild.getAttribute("layer"),
                        textChild.getAttribute("cond"),
                        false);
                    block.addGraphicLayer(l);
                }
                else if (textChild.hasAttribute("image"))
                {
                    // The image path is read as a BMP file. For example, image="icon.bmp" becomes
                    // image(imread('icon.bmp', 'bmp'));.
                    Layer l = new Layer(
                        "image(imread(\'" + textChild.getAttribute("image") + "\', \'bmp\'));",
                        textChild.getAttribute("cond"),
                        false);
                    block.addGraphicLayer(l);
                }
            }
        }
    }

    /**
     * Copies the model's library, name, delay and sample time as raw strings, with "" for any
     * attribute that is missing.
     */
    private void addModelToBlock(BlockTemplate block, Element modelXML, boolean debug)
    {
        String libName = modelXML.getAttribute("library");
        String modelName = modelXML.getAttribute("name");

        // delayed and sampletime are stored as strings, with no parsing or check here.
        String delayedString = modelXML.getAttribute("delayed");

        String sampleTime = modelXML.getAttribute("sampletime");

        // When no sfunction is named, the block uses "sGeneric".
        if (modelXML.hasAttribute("sfunction"))
        {
            block.setSFunction(modelXML.getAttribute("sfunction"));
        }
        else
        {
            block.setSFunction("sGeneric");
        }

        // The library and model name are always set together, even when either one is "".
        block.setModel(libName, modelName);
        block.setDelayed(delayedString);
        block.setSampleTime(sampleTime);

    }

    /**
     * Maps each allowed template_class value to the BlockTemplate subclass created for it.
     * Constant names are the uppercased attribute values.
     */
    static enum BLOCKTEMPLATECLASS
    {
        BLOCK(BlockTemplate.class),
        COMPONENT(null),
        AVALONMMMASTER(AvalonMMMasterTemplate.class),
        AVALONMMSLAVE(AvalonMMSlaveTemplate.class),
        AVALONSTSINK(AvalonSTSinkTemplate.class),
        AVALONSTSOURCE(AvalonSTSourceTemplate.class),
        NIOSCUSTOM(NiosCustomTemplate.class),
        BLACKBOX(BlackBoxBlockTemplate.class),
        INPUT(InputTemplate.class),
        OUTPUT(OutputTemplate.class),
        HDLENTITY(HDLEntityTemplate.class),
        HDLINPUT(HDLInputTemplate.class),
        HDLOUTPUT(HDLOutputTemplate.class),
        EXTERNALIMODULE(ExternalIModuleTemplate.class),
        ENTITYBLOCK(EntityBlockTemplate.class);

        /**
         * Stays null for entries with no class, such as COMPONENT.
         */
        private Class<? extends BlockTemplate> clazz;

        /**
         * The class is captured once, when the enum is initialised, and create reuses it.
         */
        private BLOCKTEMPLATECLASS(Class<? extends BlockTemplate> blockClass)
        {
            clazz = blockClass;
        }

        /**
         * Creates a new template by reflection and stamps it with the block id. Any failure,
         * including a null class, prints the stack trace and returns null, which createBlock turns
         * into an error.
         */
        BlockTemplate create(String blockId)
        {
            BlockTemplate block;
            try
            {
                // Class.newInstance needs an accessible no-argument constructor on the subclass.
                // Any exception it throws is caught by the generic catch below.
                block = clazz.newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            // The id is set before the template is returned, so every method that fills the
            // template can rely on it, including error messages built from getIdString.
            block.setId(blockId);
            return block;
        }
    }

}
