/*
 * Holds one line's string id, numeric id and ordered station list as a serializable value, built
 * through its constructor and changeable afterwards through setters.
 */
package com.tordano.netticket.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 线路
 */
public class Line implements Serializable{

	private static final long serialVersionUID = 1L;

	private String lineId;		// 线路 id

	private long id;

	private List <Station> stations; // 站点

	

	
	/**
	 * Stores the given list reference as is, so later changes the caller makes to that list also
	 * show through getStation.
	 */
	public Line(String lineId, long id, List<Station> stations) {
		super();
		this.lineId = lineId;
		this.id = id;
		this.stations = stations;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<Station> getStation() {
		return stations;
	}

	public void setStation(List<Station> stations) {
		this.stations = stations;
	}



}
