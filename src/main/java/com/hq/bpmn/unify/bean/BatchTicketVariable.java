/*
 * Pairs an array of ticket strings with a list of TicketVariable entries.
 */
package com.hq.bpmn.unify.bean;

import java.util.List;

public class BatchTicketVariable {
	
	private String[] tickets;
	private List<TicketVariable> ticketVariables;
	
	public String[] getTickets() {
		return tickets;
	}
	
	/**
	 * Calling with no arguments stores an empty array, not null; a passed array is stored without
	 * copying.
	 */
	public void setTickets(String... tickets) {
		this.tickets = tickets;
	}
	
	public List<TicketVariable> getTicketVariables() {
		return ticketVariables;
	}
	
	public void setTicketVariables(List<TicketVariable> ticketVariables) {
		this.ticketVariables = ticketVariables;
	}
}
