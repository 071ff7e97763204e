/*
 * ORMLite entity for one story row: a generated _id, an indexed title, the asset name in url and
 * the date it was added. DatabaseHelper creates these rows, and StoryProvider and
 * StoryListDateBinder read the same table through the column names _id and date.
 */
package com.garvafen.bedtimestory.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Stories {
	
	@DatabaseField(generatedId = true)
	int _id;
	
	@DatabaseField(index = true)
	String title;
	
	@DatabaseField
	String url;
	
	// Stored as seconds since the epoch, which is how StoryListDateBinder reads the column.
	@DatabaseField(dataType = DataType.DATE_INTEGER)
	Date date;

	Stories() {
		// needed by ormlite
	}

	public Stories(String title, String url, Date date) { 
		this.title = title;
		this.url = url;
		this.date = date;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("_id=").append(_id);
		sb.append(", ").append("title=").append(title);
		sb.append(", ").append("url=").append(url);

		String format = "MM/dd/yyyy HH:mm:ss.S";
		SimpleDateFormat df = new SimpleDateFormat(format);
		sb.append(", ").append("date=").append(df.format(date));
		return sb.toString();
	}
}
