/*
 * Describes one station by string id, Chinese and English names, a rank and a numeric id. It is a
 * serializable value built with the default constructor and filled through setters.
 */
package com.tordano.netticket.bean;

import java.io.Serializable;

/**
 * 地铁站点信息
 */
public class Station implements Serializable{

	private static final long serialVersionUID = 1L;

	private String stationId;  //站点id 

	private String chineseName; //中文名称

	private String englishName;//英文名称

	/**
	 * A boxed Integer, so an unset rank is null and unboxing it into an int throws
	 * NullPointerException; the primitive long id reads 0 instead.
	 */
	private Integer stationRank;//级别

	private long id;//id



	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}



	public Integer getStationRank() {
		return stationRank;
	}

	public void setStationRank(Integer stationRank) {
		this.stationRank = stationRank;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
