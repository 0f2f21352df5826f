package com.melvovio.app.utils.cardealer;

import java.util.Date;

/**
 * How far the dealer can take appointments on a day.
 */
public class Availability {

	public enum Type {Available, LimitedAvailable, NotAvailable}

	public final Date date;
	public final Type type;

	public Availability(Date date, Type type) {
		this.date = date;
		this.type = type;
	}
}
