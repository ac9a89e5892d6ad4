/*
 * Carries a single delete flag under the delete key. The constructor sets it.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Delete {

	@Expose
	@SerializedName("delete")
	public boolean delete;
	
	public Delete(boolean delete){
		this.delete = delete;
	}

}
