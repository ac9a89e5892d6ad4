/*
 * Carries a boxed fitness flag under the fitness key, so a null value stays null rather than
 * false.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookFitness {

	@Expose
	@SerializedName("fitness")
	public Boolean fitness;

	public FacebookFitness(Boolean fitness) {
		this.fitness = fitness;
	}
}
