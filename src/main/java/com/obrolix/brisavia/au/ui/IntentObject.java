/*
 * A plain holder that pairs a title and a description with an Intent.
 */
package com.obrolix.brisavia.au.ui;

import android.content.Intent;

public class IntentObject {
	
	public String title;
	public String description;
	public Intent intent;
	
	public IntentObject() {
		
	}
}
