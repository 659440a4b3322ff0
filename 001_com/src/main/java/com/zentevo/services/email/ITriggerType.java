package com.zentevo.services.email;

/**
 * The trigger conditions of an e-mail, by its TYPE.
 */
public interface ITriggerType {

	public static final String[] typeDescription = { "any change", "rising edge", "falling edge", "bad quality" };
}
