/*
 * Base frame for tool windows that run jobs on a background WorkThreadManager. init builds the
 * layout: a description panel, the subclass's parameter panel, a log message panel, OK and Cancel
 * buttons, and a progress bar that spins, with a wait cursor, while the worker is busy. init must
 * run before setDescription, appendMessage, getLogStream or the message helpers, because the
 * fields they use are set only there. OK sends the parameters to Simulink through a MATLAB command
 * and hides the window. Cancel, closing the window and removing the block all hide it and cancel
 * every job.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.gui.ButtonPanel.BUTTON;
import com.torrazo.dspbuilder.simulation.AbstractBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IBlockListener;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.util.IconLoader;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.workthread.IBusyListener;
import com.torrazo.dspbuilder.workthread.WorkThreadManager;
import com.torrazo.etc.util.Pair;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

public abstract class AbstractToolGUI extends AbstractGUI {
	/**
	 * Single worker for this window. Its busy flag blocks OK, and its jobs are cancelled when the
	 * window closes or Cancel is pressed.
	 */
	private WorkThreadManager workThread = new WorkThreadManager();

	private static final int HEIGHT = 600;
	private static final int WIDTH = 500;
	private ButtonPanel okCancelButtonPanel;
	private PrintStream logStream;
	private File mdlfile;
	private DescriptionPanel descriptionPanel;
	private MessagePanel messages;

	protected abstract JPanel getParametersPanel();

	public AbstractToolGUI(String title, Block block) {
		super(title, block);
	}

	/**
	 * customLoggerStream is passed to the MessagePanel. logStream wraps the panel's own log
	 * stream, so text written through appendMessage or getLogStream appears in the panel.
	 */
	protected void init(OutputStream customLoggerStream) {
		JPanel topPanel = new JPanel(new BorderLayout());
		descriptionPanel = new DescriptionPanel();
		topPanel.add(descriptionPanel, BorderLayout.PAGE_START);
		topPanel.add(getParametersPanel(), BorderLayout.PAGE_END);

		getContentPane().add(topPanel, BorderLayout.PAGE_START);

		messages = new MessagePanel(customLoggerStream);
		getContentPane().add(messages, BorderLayout.CENTER);

		logStream = new PrintStream(messages.getLogStream());

		JPanel buttonComponentPanel = new JPanel(new BorderLayout());

		okCancelButtonPanel = ButtonPanel.createOKCancelButtonPanel();
		buttonComponentPanel.add(okCancelButtonPanel, BorderLayout.PAGE_START);
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BorderLayout());
		JProgressBar progressBar = new JProgressBar() {
			@Override
			protected void paintComponent(Graphics graphics) {
				try {
					super.paintComponent(graphics);
				} catch (NullPointerException nullPointerException) {
					// Painting failures are ignored
				}
			}
		};
		progressPanel.add(progressBar, BorderLayout.CENTER);

		progressPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		buttonComponentPanel.add(progressPanel, BorderLayout.PAGE_END);

		getWorkThread().addBusyListener(new IBusyListener() {

			public void busy(final boolean isBusy) {
				// The Swing changes are posted to the event dispatch thread, so they run there
				// whichever thread reports the busy state.
				EventQueue.invokeLater(new Runnable() {
					@Override
          public void run() {
						progressBar.setIndeterminate(isBusy);
						if (isBusy)
							setCursor(new Cursor(Cursor.WAIT_CURSOR));
						else
							setCursor(Cursor.getDefaultCursor());
					}
				});
			}

		});

		getContentPane().add(buttonComponentPanel, BorderLayout.PAGE_END);

		Image img = getImageFromResource(
				"com.torrazo.dspbuilder.gui.SIGCOMPICON", ".gif");
		if (img != null) {
			setIconImage(img);
		}

		// pack lays out the components first. setSize then replaces the packed size with the
		// initial width and height, which are 500 by 600 unless a subclass overrides the getters.
		pack();

		setSize(getInitialWidth(), getInitialHeight());

		this.setLocationRelativeTo(null);

		// Closing from the title bar does not dispose the frame. The listener only hides it and
		// cancels jobs, so the same frame can be shown again.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				setVisible(false);
				workThread.cancelAllJobs();
			}
		});

		getOKCancelPanel().getButton(BUTTON.CANCEL).addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
						workThread.cancelAllJobs();
					}
				});

		getOKCancelPanel().getButton(BUTTON.OK).addActionListener(
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// A click while the worker is busy is ignored.
						if (getWorkThread().isBusy())
							return;

						Future<String> res = getMatlabCommandCallback()
								.executeMatlabCommand(
										"updateSimulinkParams(GUI,simulinkHandle);");
						try {
							// Waits on the calling thread until the MATLAB command's future
							// completes, then logs the returned text.
							String strRes = res.get();
							getLogStream().println(strRes);
						} catch (InterruptedException e1) {
							getLogStream().println("Interrupted " + e1);
							setVisible(false);
						} catch (ExecutionException e1) {
							getLogStream().println(
									"Exception from Matlab Callback " + e1);
							setVisible(false);
						}
						// The window is hidden after success and after either failure.
						setVisible(false);
					}
				});

		// Removing the block presses Cancel programmatically, which runs the same hide-and-cancel
		// path as a user click.
		if (getBlock() != null) {
			getBlock().addBlockListener(new IBlockListener() {
				@Override
				public void blockRemoved(AbstractBlock block) {
					getOKCancelPanel().getButton(BUTTON.CANCEL).doClick();
				}

				@Override
				public void blockRenamed(AbstractBlock block) {
				}
			});
		}
	}

	protected int getInitialWidth() {
		return WIDTH;
	}

	protected int getInitialHeight() {
		return HEIGHT;
	}

	protected Image getImageFromResource(String name, String type) {
		return IconLoader.getImageFromResource(name, type);
	}

	@Override
	public void setDescription(String description) {
		descriptionPanel.setDescription(description);
	}

	public void appendMessage(String message) {
		logStream.print(message);
	}

	public ButtonPanel getOKCancelPanel() {
		return okCancelButtonPanel;
	}

	public File getMdlfile() {
		return mdlfile;
	}

	public void setMdlfile(String string) {
		setMdlfile(new File(string));
	}

	/**
	 * Each new model file also looks up its Quartus project through MdlXml and passes it to
	 * setQuartusProject, which does nothing here unless a subclass overrides it.
	 */
	public void setMdlfile(File f) {
		mdlfile = f;
		setQuartusProject(MdlXml.getQuartusProjectFile(mdlfile));
	}

	protected PrintStream getLogStream() {
		return logStream;
	}

	public String getLogData() {
		return messages.getLogData();
	}

	public void clearMessages() {
		messages.clearMessages();
	}

	protected void setQuartusProject(File quartusProjectFile) {
	}

	public void waitForFinish() throws InterruptedException {
		getWorkThread().waitForFinish();
	}

	protected WorkThreadManager getWorkThread() {
		return workThread;
	}

	/**
	 * Recalculates the model's clocks, then returns name and period pairs for every clock not
	 * driven by a PLL, in the order the model lists them. A block must be set.
	 */
	protected List<Pair<String, Double>> getClockSettings()
			throws DSPBuilderException {
		List<Pair<String, Double>> clockSettings = new ArrayList<Pair<String, Double>>();

		getBlock().getModel().calculateClocks();

		for (IClock clk : getBlock().getModel().getClocks()) {
			/*
			 * Ignore PLL generated clocks
			 */
			if (!clk.isPllDriven()) {
				double periodDouble;

				periodDouble = clk.getPeriodDouble();

				clockSettings.add(new Pair<String, Double>(clk.getName(),
						periodDouble));
			}
		}
		return clockSettings;
	}

	public void closeLogFileStream() throws IOException {
		messages.closeFileStream();
	}
}
