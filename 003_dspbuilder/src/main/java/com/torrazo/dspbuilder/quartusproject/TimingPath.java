package com.torrazo.dspbuilder.quartusproject;

import java.util.List;

/**
 * One timing path of the timing report: its nodes as Simulink paths, source first, and its slack.
 */
public class TimingPath {
	private List<String> nodes;
	private String slack;

	public TimingPath(List<String> nodes, String slack) {
		this.nodes = nodes;
		this.slack = slack;
	}

	public List<String> getNodes() {
		return nodes;
	}

	public String getSlack() {
		return slack;
	}
}
