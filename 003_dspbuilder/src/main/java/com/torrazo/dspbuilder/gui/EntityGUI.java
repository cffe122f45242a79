/*
 * Frame that hosts a module's MegaWizard editor for an entity block. createGUI builds a fresh
 * module from the block's stub and creates the window. activateGUI loads the block's current
 * parameters into the module before showing the window, and processEvent handles the wizard
 * finishing or being cancelled. When the wizard finishes, the module is validated; if valid, its
 * parameters are applied to the block and a MATLAB command updates Simulink. main opens the editor
 * for one library module with no block attached.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.dspbuilder.simulation.AbstractBlock;
import com.torrazo.dspbuilder.simulation.IBlockListener;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.util.IconLoader;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.etc.logging.LoggerFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EntityGUI extends JFrame implements IMegaWizardEventHandler, IMatlabConfigGUI {

    private static final int BORDER_SIZE = 5;
    private static final long serialVersionUID = 1L;
    private IModule module;
    private IMessageLogger logger;
    private MatlabCommandCallback matlabCommandCallback;
    private EntityBlock block;
    private boolean lastApplyValid;

    /**
     * If creating the module or the window throws DSPBuilderException, the error is shown through
     * the block's dialog and null is returned, so callers must check for null.
     */
    public static EntityGUI createGUI(EntityBlock entityBlock) throws DSPBuilderException {
        EntityGUI entityGUI = null;
        try {
            IModule module = entityBlock.getModuleStub().createNewIModuleFromLibrarian();
            IMessageLogger logger = LoggerFactory.createMessageLogger(EMessageLevel.Warning, System.out);
            entityGUI = new EntityGUI(entityBlock, module, logger);
            entityGUI.init();
        } catch (DSPBuilderException e) {
            entityBlock.showErrorDialog(e);
        }

        return entityGUI;
    }

    /**
     * Finds a module by name with a new librarian and shows its editor with no block attached. A
     * failure to set the system look and feel is printed and ignored.
     */
    public static void main(String[] args) throws DSPBLocationException, InterruptedException, InvocationTargetException {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Launching");
        DSPBuilderLibrarian librarian = new DSPBuilderLibrarian();
        final IModule module = librarian.findIModule("alt_vip_csc", null, LoggerFactory.createMessageLogger(
                EMessageLevel.Warning, System.out));

        // invokeAndWait builds and shows the window on the event dispatch thread and returns only
        // after that code has run.
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                EntityGUI gui = new EntityGUI(null, module, LoggerFactory.createMessageLogger(EMessageLevel.Warning,
                        System.out));
                gui.init();
                gui.setVisible(true);
            }
        });
        System.out.println(module.getElementClass().getDisplayName());
    }

    public EntityGUI(EntityBlock block, IModule module, IMessageLogger logger) {
        this.module = module;
        this.block = block;
        this.logger = logger;
        matlabCommandCallback = new MatlabCommandCallback(this, block);
    }

    public void init() {

        setTitle(module.getElementClass().getDisplayName() + " : " + module.getName());
        JComponent guiComponent = getGUIComponent();

        GridBagLayout layout = new GridBagLayout();
        JPanel guiComponentPanel = new JPanel(layout);

        guiComponentPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE,
                BORDER_SIZE));

        if (guiComponent != null) {
            guiComponentPanel.add(guiComponent);
        }

        // If the module has no MegaWizard, guiComponent is null and the scroll pane stays empty
        // after the error dialog.
        JScrollPane megaWizardScrollPanel = new JScrollPane(guiComponent);

        add(megaWizardScrollPanel, BorderLayout.CENTER);

        if (block != null) {
            block.addBlockListener(new IBlockListener() {
                @Override
                public void blockRemoved(AbstractBlock block) {
                    EntityGUI.this.setVisible(false);
                }

                @Override
                public void blockRenamed(AbstractBlock block) {
                }
            });
        }
        Image img = IconLoader.getImageFromResource("com.torrazo.dspbuilder.gui.IPLOGO", ".gif");
        if (img != null) {
            this.setIconImage(img);
        }

        // The window takes its preferred size after packing and cannot be resized.
        pack();
        setSize(getPreferredSize());
        this.setResizable(false);
    }

    /**
     * Only modules with an IMegaWizard extension get an editor. The wizard is set to the
     * DSP_BUILDER context and given this frame as its event handler, so its finish and cancel
     * events reach processEvent.
     */
    private JComponent getGUIComponent() {
        if (module.hasExtension(IMegaWizard.class)) {
            IMegaWizard megaWizard = module.getExtension(IMegaWizard.class);
            megaWizard.setToolContext(IMegaWizard.EToolContext.DSP_BUILDER);
            return megaWizard.getMegaWizardRoot(logger, this);
        } else {
            showError("Internal error", "Cannot display GUI for block");
        }
        return null;
    }

    /**
     * The block's parameters are copied into the module only while the window is hidden, so edits
     * in an open window are not overwritten. A location error shows a dialog and returns without
     * showing the window. A window that is already visible is just brought to the front.
     */
    public void activateGUI() {
        if (!isVisible()) {
            try {
                block.getModuleStub().parameteriseModule(module);
            } catch (DSPBLocationException e1) {
                block.showErrorDialog(e1);
                return;
            }
            this.setVisible(true);
        }
        this.toFront();
    }

    /**
     * The cursor is reset in finally, so it goes back to normal even when validation or applying
     * throws. lastApplyValid keeps the validation result for processEvent.
     */
    private void apply() throws DSPBuilderException {

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            lastApplyValid = module.validate(logger);
            if (lastApplyValid) {
                block.applyParameters(EntityUtil.getParameterMap(module));
                executeUpdateSimulinkParams();
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void showError(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The returned future is neither kept nor waited on.
     */
    protected void executeUpdateSimulinkParams() {
        this.getMatlabCommandCallback().executeMatlabCommand(
                "updateChangedParameters(javahandle,simulinkHandle);");
    }

    /**
     * Example: finishing with valid parameters applies them and hides the window. Invalid
     * parameters keep the window open and show "The parameters are not valid." A thrown
     * DSPBuilderException shows its own message instead, without that second dialog.
     */
    @Override
    public void processEvent(IMegaWizardEvent event) {
        switch (event.getState()) {
        case Finished:
            boolean success = true;
            try {
                apply();

            } catch (DSPBuilderException e) {
                showError("Validation Error", e.getMessage());
                success = false;
            }

            if (success && lastApplyValid) {
                setVisible(false);
            } else if (success) {
                showError("Validation Error", "The parameters are not valid.");
            }
            break;
        case Canceled:
            setVisible(false);
            break;
        default:
            break;
        }
    }

    @Override
    public MatlabCommandCallback getMatlabCommandCallback() {
        return matlabCommandCallback;
    }
}
