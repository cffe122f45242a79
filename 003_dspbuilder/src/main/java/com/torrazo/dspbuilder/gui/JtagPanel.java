/*
 * Shows a "Scan Jtag" button plus a chain combo and a device combo, and keeps every view made
 * through getNewView in step through one shared PanelData. Pressing the button calls
 * PanelData.scan, which reads the chains from JtagDspbInterface, refills each registered panel's
 * chain combo and then its device combo through updateDevices. A selection made in one panel's
 * combo is stored in PanelData and copied to the other panels, and a chain change rebuilds all
 * device lists. Callers read the chosen cable name, one-based device index, device id and device
 * name from the combos.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.jtag.IJtagChain;
import com.torrazo.jtag.IJtagDevice;
import com.torrazo.jtag.JtagDspbInterface;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Combo boxes for selecting a Jtag device
 * 
 */
public class JtagPanel extends JPanel {

	/**
	 * Holds IJtagChain items; their toString is what the combo shows and what getCableName
	 * returns.
	 */
	private JComboBox chainCombo;
	/**
	 * Holds DeviceWrapper items, which is why the getters below can cast the selected item to
	 * IJtagDevice.
	 */
	private JComboBox deviceCombo;
	private JButton refreshButton;
	/**
	 * Preferred pixel width for both combos; setPreferredComponentWidth keeps each combo's own
	 * preferred height.
	 */
	private static final int MINCOMBOWIDTH = 150;
	/**
	 * Shared by every panel made through getNewView; it owns the chain and device lists and the
	 * selected indices.
	 */
	private PanelData panelData;

	public JtagPanel() {
		super(new GridBagLayout());
		panelData = new PanelData(this);
		init();
	}

	/**
	 * Used only by getNewView; registering with the shared data lets this panel receive selection
	 * changes and scan results.
	 */
	private JtagPanel(PanelData panelData) {
		super(new GridBagLayout());
		this.panelData = panelData;
		panelData.addPanel(this);
		init();
	}

	private void init() {

		chainCombo = new JComboBox();
		deviceCombo = new JComboBox();
		refreshButton = new JButton("Scan Jtag");
		setPreferredComponentWidth(chainCombo, MINCOMBOWIDTH);
		setPreferredComponentWidth(deviceCombo, MINCOMBOWIDTH);

		// Layout

		GridBagConstraints constraints = new GridBagConstraints();

		// The button column gets no extra width (weightx 0), while both combos get weightx 1 and
		// split any spare horizontal space.
		constraints.weightx = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		add(refreshButton, constraints);
		constraints.gridx++;
		constraints.weightx = 1;

		add(chainCombo, constraints);
		constraints.gridx++;

		add(deviceCombo, constraints);

		chainCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED is forwarded, so the DESELECTED event for the previous item does
				// not report a second change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					panelData.setSelectedChainIndex(chainCombo.getSelectedIndex(),
							JtagPanel.this);
				}
			}
		});

		deviceCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					panelData.setSelectedDeviceIndex(deviceCombo.getSelectedIndex(), JtagPanel.this);
				} else {
					// A DESELECTED event while the combo is empty comes from it being cleared, and
					// the other panels are sent -1 so they clear their device selection too.
					if (deviceCombo.getItemCount() == 0) {
						panelData.setSelectedDeviceIndex(-1, JtagPanel.this);

					}
				}
			}
		});

		refreshButton.addActionListener(new ActionListener() {

			// Rescan jtag
			@Override
			public void actionPerformed(ActionEvent e) {
				panelData.scan();

			}

		});
	}

	public void enableControls(boolean enabled) {

		deviceCombo.setEnabled(enabled);
		chainCombo.setEnabled(enabled);
		refreshButton.setEnabled(enabled);
	}

	public String getCableName() {
		String ret = null;

		Object obj = chainCombo.getSelectedItem();
		if (obj != null) {
			ret = obj.toString();
		}

		return ret;

	}

	// Get the one-based index of the selected device
	public int getDeviceIndex() {

		// Example: a device at position 0 is reported as 1; 0 means no device is selected.
		IJtagDevice obj = (IJtagDevice) deviceCombo.getSelectedItem();

		int ret = 0;

		if (obj != null) {
			ret = obj.getPosition() + 1;
		}

		return ret;

	}

	// Get the deviceid of the selected device
	public long getDeviceId() {

		IJtagDevice obj = (IJtagDevice) deviceCombo.getSelectedItem();
		long ret = 0;

		if (obj != null) {
			ret = obj.getDeviceId();
		}

		return ret;

	}

	public String getDeviceName() {

		IJtagDevice obj = (IJtagDevice) deviceCombo.getSelectedItem();
		String ret = null;

		if (obj != null) {
			ret = obj.getName();
		}

		return ret;

	}

	/**
	 * The new panel shares this panel's PanelData, so a scan or selection in either one updates
	 * both.
	 */
	public JtagPanel getNewView() {
		return new JtagPanel(panelData);
	}

	private void setPreferredComponentWidth(JComponent c, int width) {
		c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));

	}

	/**
	 * Only the upper bound is checked: -1 is passed on and clears the selection, which is how an
	 * empty scan is shown, and an index past the item count is ignored.
	 */
	private void setSelectedChainIndex(int index) {
		if (index < chainCombo.getItemCount()) {
			chainCombo.setSelectedIndex(index);
		}
	}

	private void setSelectedDeviceIndex(int index) {
		if (index < deviceCombo.getItemCount()) {
			deviceCombo.setSelectedIndex(index);
		}
	}

	/**
	 * Every panel gets the same list but copies its items into its own combo; removing and adding
	 * items fires item events that re-enter the listeners in init.
	 */
	private void setDevices(List<DeviceWrapper> data) {

		deviceCombo.removeAllItems();
		for (DeviceWrapper d : data) {
			deviceCombo.addItem(d);
		}

	}

	private void setChains(List<IJtagChain> data) {

		chainCombo.removeAllItems();
		for (IJtagChain c : data) {
			chainCombo.addItem(c);
		}

	}

	public void addItemListener(ItemListener listener) {
		deviceCombo.addItemListener(listener);
	}

	public void removeItemListener(ItemListener listener) {
		deviceCombo.removeItemListener(listener);
	}

	/**
	 * Delegates to the wrapped device; toString returns the name so the combo lists devices by
	 * name.
	 */
	private static class DeviceWrapper implements IJtagDevice {
		private IJtagDevice device;

		@Override
		public long getDeviceId() {
			return device.getDeviceId();
		}

		@Override
		public String getName() {
			return device.getName();
		}

		@Override
		public int getPosition() {
			return device.getPosition();
		}

		@Override
		public String toString() {
			return getName();
		}

		public DeviceWrapper(IJtagDevice device) {
			this.device = device;
		}

	}

	// Encapsulates the data
	private static class PanelData {

		private java.util.List<DeviceWrapper> devices = new ArrayList<JtagPanel.DeviceWrapper>();
		private java.util.List<IJtagChain> chains = new ArrayList<IJtagChain>();
		private java.util.List<JtagPanel> panels = new ArrayList<JtagPanel>();
		/**
		 * -1 means nothing is selected; scan and updateDevices raise a negative index to 0 before
		 * clamping it to the list size.
		 */
		private int selectedChainIndex;
		private int selectedDeviceIndex;

		PanelData(JtagPanel main) {
			panels.add(main);
			selectedChainIndex = -1;
			selectedDeviceIndex = -1;

		}

		public void addPanel(JtagPanel panel) {
			panels.add(panel);
		}

		public void setSelectedDeviceIndex(int index, JtagPanel invoker) {

			selectedDeviceIndex = index;
			// The invoker is skipped because its combo already shows the new index.
			for (JtagPanel p : panels) {
				if (p == invoker)
					continue;
				p.setSelectedDeviceIndex(selectedDeviceIndex);
			}
		}

		public void setSelectedChainIndex(int index, JtagPanel invoker) {

			selectedChainIndex = index;
			for (JtagPanel p : panels) {
				if (p == invoker)
					continue;
				p.setSelectedChainIndex(selectedChainIndex);
			}

			// A chain change rebuilds the device lists of all panels; a negative index yields
			// empty device combos.
			if (selectedChainIndex > -1) {
				updateDevices(chains.get(selectedChainIndex));
			} else {
				updateDevices(null);
			}

		}

		// Refresh the contents of the panels with new jtag data
		void scan() {
			// The chain list is fetched once per scan and copied into the shared list, which every
			// panel's combo is filled from.
			java.util.List<IJtagChain> sChains = JtagDspbInterface.getInstance().getChains();

			chains.clear();
			devices.clear();

			for (IJtagChain c : sChains) {
				chains.add(c);
			}

			// Select the first chain by default
			if (selectedChainIndex < 0) {
				selectedChainIndex = 0;
			}

			// Try to select the same index as previous, clamped to list size
			selectedChainIndex = Math.min(selectedChainIndex, chains.size() - 1);

			// Update the rest of the views
			for (JtagPanel p : panels) {
				// Clamping example: a previous index of 2 with two chains becomes 1; with no
				// chains it becomes -1 and each chain combo's selection is cleared.
				p.setChains(chains);
				p.setSelectedChainIndex(selectedChainIndex);
			}

			if (chains.size() > 0) {
				updateDevices(chains.get(0));
			} else {
				// With no chains every device combo is emptied and the device index clamps to -1.
				updateDevices(null);
			}

		}

		private void updateDevices(IJtagChain chain) {
			devices.clear();
			if (chain != null) {
				// The double cast treats the chain's device list as IJtagDevice elements so that
				// each one can be wrapped for display.
				java.util.List<IJtagDevice> ds = (java.util.List<IJtagDevice>) (java.util.List) chain.getDevices();
				for (IJtagDevice d : ds) {
					devices.add(new DeviceWrapper(d));
				}
			}
			// Try to match the index of the previous selected devices, clamped
			// to list size
			if (selectedDeviceIndex < 0) {
				selectedDeviceIndex = 0;
			}
			// Example: device index 3 with a new chain of two devices becomes 1; an empty chain
			// gives -1.
			selectedDeviceIndex = Math.min(selectedDeviceIndex, devices.size() - 1);
			for (JtagPanel p : panels) {
				p.setDevices(devices);
				p.setSelectedDeviceIndex(selectedDeviceIndex);
			}
		}

	}
}
