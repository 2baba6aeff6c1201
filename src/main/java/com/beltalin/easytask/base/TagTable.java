/*
 * An afinal-mapped entity for the local "easytask_tag" table, with one object per tag row.
 * UserSubscribe.TaskTagName loads these objects with findAllByWhere, matching on tagid, and reads
 * only tagname to build its comma-joined label. All other fields are plain properties, each with a
 * simple getter and setter.
 */
package com.beltalin.easytask.base;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table name comes from this annotation. The unannotated fields map to columns of the same
 * name, which is why the query text in TaskTagName can refer to "tagid" directly.
 */
@Table(name="easytask_tag")
public class TagTable {
	/**
	 * The primary key column "id" is separate from tagid. Lookups in UserSubscribe match on tagid,
	 * never on this key.
	 */
	@Id(column="id")
	private int id;
	
	/**
	 * An int, so the values in an "in (...)" list built from comma-separated digits compare
	 * against it as numbers.
	 */
	private int tagid;
	
	/**
	 * The only field UserSubscribe reads. A null here would appear as the text "null" in the
	 * joined label.
	 */
	private String tagname;
	
	private String tagdesc;
	
	private String addtime;
	
	private String tasknum;
	
	private String totalcash;
	
	private String usernum;
	
	private String hide;
	
	private String recommend;
	
	private String seotitle;
	
	private String seokeywords;
	
	private String seodesc;
	
	private String seodir;
	
	private String parentid;
	
	private String ishot;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getTagdesc() {
		return tagdesc;
	}

	public void setTagdesc(String tagdesc) {
		this.tagdesc = tagdesc;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTasknum() {
		return tasknum;
	}

	public void setTasknum(String tasknum) {
		this.tasknum = tasknum;
	}

	public String getTotalcash() {
		return totalcash;
	}

	public void setTotalcash(String totalcash) {
		this.totalcash = totalcash;
	}

	public String getUsernum() {
		return usernum;
	}

	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}

	public String getHide() {
		return hide;
	}

	public void setHide(String hide) {
		this.hide = hide;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getSeotitle() {
		return seotitle;
	}

	public void setSeotitle(String seotitle) {
		this.seotitle = seotitle;
	}

	public String getSeokeywords() {
		return seokeywords;
	}

	public void setSeokeywords(String seokeywords) {
		this.seokeywords = seokeywords;
	}

	public String getSeodesc() {
		return seodesc;
	}

	public void setSeodesc(String seodesc) {
		this.seodesc = seodesc;
	}

	public String getSeodir() {
		return seodir;
	}

	public void setSeodir(String seodir) {
		this.seodir = seodir;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}
}
