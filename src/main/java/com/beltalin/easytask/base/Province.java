/*
 * One row of the local easytask_province table, which Location fills once from
 * assets/provinces.txt.
 */
package com.beltalin.easytask.base;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A province of the address step: proname is shown, proid is the region code of its city list.
 */
@Table(name="easytask_province")
public class Province {
	/**
	 * Row key of the local table, unrelated to proid.
	 */
	@Id(column="id")
	private int id;

	private String proname;

	private String proid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}
}
