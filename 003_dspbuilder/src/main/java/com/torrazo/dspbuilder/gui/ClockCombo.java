/*
 * Combo box listing a model's clocks that are not driven by a PLL. Each clock is wrapped so the
 * list shows its name and can report its period. update rebuilds the list from the model and
 * reselects the previous choice by name. If that clock no longer exists, a placeholder with the
 * old name is added and selected, and its period throws. Selecting a real clock later removes the
 * placeholder. The callback runs after each selection event and at the end of each update.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

class ClockCombo extends JComboBox {
    /**
     * Lets real clocks and a missing clock share one list, and exists tells them apart.
     */
    interface IClockWrapper {
        double getPeriod() throws DSPBuilderException;

        boolean exists();
    }

    interface ICallback {
        public void work();
    }

    private Block block;
    private ICallback callback;

    static class ClockWrapper implements IClockWrapper {
        private IClock clock;

        public ClockWrapper(IClock clk) {
            clock = clk;
        }

        @Override
        public String toString() {
            return clock.getName();
        }

        @Override
        public double getPeriod() {
            return clock.getPeriodDouble();
        }

        @Override
        public boolean exists() {
            return true;
        }
    }

    /**
     * Stands for a selected clock the model no longer has. getPeriod throws DSPBuilderException,
     * so callers cannot get a period for it.
     */
    static class IllegalClockWrapper implements IClockWrapper {
        private String name;

        @Override
        public double getPeriod() throws DSPBuilderException {
            throw new DSPBuilderException();
        }

        public IllegalClockWrapper(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean exists() {
            return false;
        }

    }

    public ClockCombo(Block block, ICallback callback) {
        this.callback = callback;
        this.block = block;
        this.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                IClockWrapper item = null;
                // Only SELECTED events are handled, and DESELECTED events fall through with
                // nothing done.
                switch (e.getStateChange()) {
                case ItemEvent.SELECTED:
                    item = (IClockWrapper) getSelectedItem();
                    if (item.exists()) {
                        // Drop the entry for a missing clock once an existing clock is selected
                        IClockWrapper clockToRemove = null;
                        // The scan keeps only the last missing entry it finds. update adds at most
                        // one placeholder per rebuild.
                        for (int idx = 0, noItems = getItemCount(); idx < noItems; ++idx) {
                            IClockWrapper candidate = (IClockWrapper) getItemAt(idx);
                            if (!candidate.exists())
                                clockToRemove = candidate;
                        }
                        if (clockToRemove != null) {
                            removeItem(clockToRemove);
                            setSelectedItem(item); // Restore the selection
                        }
                    }
                    callback.work();
                    break;
                }
            }
        });
    }

    public void update() throws DSPBuilderException {
        // With no block, the list is left as it is and the callback is not run.
        if (block == null) {
            System.err.println("Null block for ClockCombo");
            return;
        }
        String savedItem = null;
        boolean found = false;

        // The selected name is saved before clearing so it can be reselected. With an empty list
        // nothing is saved, so no placeholder can appear.
        if (getItemCount() > 0) {
            savedItem = getSelectedItem().toString();
            removeAllItems();
        }
        Model model = block.getModel();

        // Redetermine all clocks
        model.calculateClocks();

        for (IClock clock : model.getClocks()) {
            if (clock.isPllDriven()) {
                continue;
            }
            ClockWrapper clockWrapper = new ClockWrapper(clock);
            // Adding the first item to an empty combo box also selects it and fires the listener,
            // so the callback can run during the rebuild as well as at the end.
            addItem(clockWrapper);
            if ((savedItem != null) && savedItem.equals(clock.getName())) {
                setSelectedItem(clockWrapper);
                found = true;
            }
        }

        // Example: if clkA was selected and the recalculated model has only clkB, the list becomes
        // clkB plus a placeholder named clkA, and the placeholder is selected.
        if ((savedItem != null) && (found == false)) {
            IllegalClockWrapper illegalClock = new IllegalClockWrapper(savedItem);
            addItem(illegalClock);
            setSelectedItem(illegalClock);
        }
        callback.work();
    }
}
