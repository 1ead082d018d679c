/*
 * Holds a single value with a java.sql.Types code chosen by which setValue overload stored it;
 * getters convert on read, turning numbers, dates and text into one another, with null mapping to
 * null or 0.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One value of a row. The type is the java.sql.Types code the data source binds it with:
 * String CHAR, int and long INTEGER, double DECIMAL, short TINYINT, float FLOAT, BigDecimal
 * BIGINT, and DATE, TIME, TIMESTAMP. Every getter converts from the stored type.
 */
public class PrefField
{
	/**
	 * A new field is a CHAR holding null, which reads as SQL NULL.
	 */
	int		m_type = Types.CHAR;
	Object	m_value = null;

	public PrefField()
	{}
	public PrefField(int lValue)
	{
		// Stored as a long, so an int key binds as INTEGER.
		setValue((long) lValue);
	}

	public int getType()					{ return m_type; }

	public void setValue(String strValue)	{ m_type = Types.CHAR; m_value = strValue; }
	public void setValue(BigDecimal value)	{ m_type = Types.BIGINT; m_value = value; }
	public void setValue(double dValue)		{ m_type = Types.DECIMAL; m_value = new Double(dValue); }
	public void setValue(short sValue)		{ m_type = Types.TINYINT; m_value = new Short(sValue); }
	public void setValue(long lValue)		{ m_type = Types.INTEGER; m_value = new Long(lValue); }
	public void setValue(float fValue)		{ m_type = Types.FLOAT; m_value = new Float(fValue); }
	public void setValue(Date value)		{ m_type = Types.DATE; m_value = value; }
	public void setValue(Time value)		{ m_type = Types.TIME; m_value = value; }
	public void setValue(Timestamp value)	{ m_type = Types.TIMESTAMP; m_value = value; }
	public void setValue(PrefField field)	{ m_type = field.m_type; m_value = field.m_value; }

	/**
	 * Null for an SQL NULL.
	 */
	public String getStringValue()
	{
		return m_value == null ? null : m_value.toString();
	}

	/**
	 * A null or a text that is no number gives 0.
	 */
	public double getDoubleValue()
	{
		if (m_value instanceof Number)
			return ((Number) m_value).doubleValue();
		// Dates convert to milliseconds since the epoch.
		if (m_value instanceof java.util.Date)
			return ((java.util.Date) m_value).getTime();
		if (m_value == null)
			return 0;
		try
		{
			// Trimming lets padded text such as " 42 " read as 42.
			return Double.parseDouble(m_value.toString().trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}
	public long getLongValue()
	{
		// Long and Short are read exactly; a long above 2^53 would lose digits if it went through
		// double.
		if (m_value instanceof Long || m_value instanceof Short)
			return ((Number) m_value).longValue();
		return (long) getDoubleValue();
	}
	/**
	 * Narrowing keeps the low bits, so a value beyond int range wraps; 3.9 stored as a double
	 * gives 3.
	 */
	public int getIntValue()				{ return (int) getLongValue(); }
	public short getShortValue()			{ return (short) getLongValue(); }
	public float getFloatValue()			{ return (float) getDoubleValue(); }
	public BigDecimal getBigDecimalValue()
	{
		if (m_value instanceof BigDecimal)
			return (BigDecimal) m_value;
		if (m_value instanceof Long || m_value instanceof Short)
			return BigDecimal.valueOf(((Number) m_value).longValue());
		// Other numbers go through double, so a float 0.1 becomes 0.10000000149011612; text that
		// is no number gives 0, not null.
		return m_value == null ? null : BigDecimal.valueOf(getDoubleValue());
	}
	public Date getDateValue()
	{
		if (m_value instanceof Date)
			return (Date) m_value;
		// Numbers are taken as milliseconds since the epoch.
		if (m_value instanceof java.util.Date || m_value instanceof Number)
			return new Date(getLongValue());
		// Text must read yyyy-mm-dd, or Date.valueOf throws IllegalArgumentException.
		return m_value == null ? null : Date.valueOf(m_value.toString().trim());
	}
	public Time getTimeValue()
	{
		if (m_value instanceof Time)
			return (Time) m_value;
		if (m_value instanceof java.util.Date || m_value instanceof Number)
			return new Time(getLongValue());
		return m_value == null ? null : Time.valueOf(m_value.toString().trim());
	}
	public Timestamp getTimestampValue()
	{
		if (m_value instanceof Timestamp)
			return (Timestamp) m_value;
		if (m_value instanceof java.util.Date || m_value instanceof Number)
			return new Timestamp(getLongValue());
		// Text must read yyyy-mm-dd hh:mm:ss with an optional fraction, or Timestamp.valueOf
		// throws.
		return m_value == null ? null : Timestamp.valueOf(m_value.toString().trim());
	}

	/**
	 * Returns null, not a string, when the value is null.
	 */
	public String toString()				{ return getStringValue(); }
}
