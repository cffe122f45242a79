/*
 * Stand-in for an IP's own parameter editor, which comes with the IP (not here). An entity's
 * megawizard_gui names it as its provider_class; its panel has one field per parameter of the
 * module, and OK (after setting the fields' values on the module) and Cancel send the Finished and
 * Canceled events to the handler. Only the members the IP window calls are written here.
 */
package com.torrazo.ip;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.etc.genericentity.example.ExampleIEntityGuiProvider;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParameterEditor extends ExampleIEntityGuiProvider {
	private IModule module;

	@Override
	public IMegaWizard createMegaWizardGUI(IModule module) {
		ParameterEditor editor = new ParameterEditor();
		editor.module = module;
		return editor;
	}

	@Override
	public JPanel getMegaWizardRoot(IMessageLogger logger, IMegaWizardEventHandler handler) {
		JPanel panel = new JPanel(new GridLayout(0, 2));
		Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
		for (IParameterDescriptor param : module.getParameterDescriptors()) {
			JTextField field = new JTextField(module.getValueString(param.getName()));
			fields.put(param.getName(), field);
			panel.add(new JLabel(param.getDisplayName()));
			panel.add(field);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			fields.forEach((name, field) -> module.setValueString(name, field.getText()));
			handler.processEvent(() -> IMegaWizardEvent.EState.Finished);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> handler.processEvent(() -> IMegaWizardEvent.EState.Canceled));
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}
}
