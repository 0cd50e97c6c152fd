package com.melvovio.app.utils;

import java.util.Date;
import java.util.HashMap;

/**
 * A row shown in its own cell layout: each entry of params puts its text in the view with that
 * id, img is the url of the row's icon.
 */
public class TCListObject2 {
	public String img;
	public HashMap<Integer, String> params = new HashMap<Integer, String>();
	public Date time;
	public int celLayout;
}
