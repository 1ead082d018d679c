package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Calendar;
import java.util.StringTokenizer;

//*******************************************************************
//*                                                                 *
//* File : PrefCronEntry.java                                       *
//* Description : A cron-style schedule                             *
//*                                                                 *
//*******************************************************************
public class PrefCronEntry
{
	//**************
	// Data members
	//**************
	// "minute hour day-of-month month day-of-week", separated by white space. Each field is *, a
	// number, a range a-b or a list of those, each with an optional step /n. Day of week runs
	// 0-7, with 0 and 7 both Sunday.
	String m_strSchedule;
	boolean m_bValid;
	boolean [] m_minutes = new boolean[60];
	boolean [] m_hours = new boolean[24];
	boolean [] m_days = new boolean[32];
	boolean [] m_months = new boolean[13];
	boolean [] m_weekDays = new boolean[8];
	boolean m_bAnyDay;
	boolean m_bAnyWeekDay;

	//***********
	// Behaviors
	//***********
	public PrefCronEntry(String strSchedule)
	{
		m_strSchedule = strSchedule;
		StringTokenizer tokens = new StringTokenizer(strSchedule == null ? "" : strSchedule);
		if(tokens.countTokens() != 5)
		{
			return;
		}
		String strMinutes = tokens.nextToken();
		String strHours = tokens.nextToken();
		String strDays = tokens.nextToken();
		String strMonths = tokens.nextToken();
		String strWeekDays = tokens.nextToken();
		m_bValid = parseField(strMinutes, m_minutes, 0, 59)
			&& parseField(strHours, m_hours, 0, 23)
			&& parseField(strDays, m_days, 1, 31)
			&& parseField(strMonths, m_months, 1, 12)
			&& parseField(strWeekDays, m_weekDays, 0, 7);
		m_weekDays[0] |= m_weekDays[7];
		m_bAnyDay = strDays.startsWith("*");
		m_bAnyWeekDay = strWeekDays.startsWith("*");
	}

	// Copy constructor
	public PrefCronEntry(PrefCronEntry entry)
	{
		this(entry.m_strSchedule);
	}

	public boolean isValid()
	{
		return m_bValid;
	}

	/**
	 * Sets next to the first matching minute after from. Returns false for an invalid schedule or
	 * one that never matches (such as 30 February).
	 */
	public boolean getNextMatchingDate(Calendar from, Calendar next)
	{
		if(!m_bValid)
		{
			return false;
		}
		next.setTimeInMillis(from.getTimeInMillis());
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, 1);
		// 29 February can be eight years away.
		int lastYear = next.get(Calendar.YEAR) + 8;
		while(next.get(Calendar.YEAR) <= lastYear)
		{
			if(!m_months[next.get(Calendar.MONTH) + 1])
			{
				next.set(Calendar.DAY_OF_MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, 0);
				next.set(Calendar.MINUTE, 0);
				next.add(Calendar.MONTH, 1);
			}
			else if(!dayMatches(next))
			{
				next.set(Calendar.HOUR_OF_DAY, 0);
				next.set(Calendar.MINUTE, 0);
				next.add(Calendar.DAY_OF_MONTH, 1);
			}
			else if(!m_hours[next.get(Calendar.HOUR_OF_DAY)])
			{
				next.set(Calendar.MINUTE, 0);
				next.add(Calendar.HOUR_OF_DAY, 1);
			}
			else if(!m_minutes[next.get(Calendar.MINUTE)])
			{
				next.add(Calendar.MINUTE, 1);
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	// As in cron: when both day fields are restricted, a day matching either one will do.
	boolean dayMatches(Calendar date)
	{
		boolean bDay = m_days[date.get(Calendar.DAY_OF_MONTH)];
		boolean bWeekDay = m_weekDays[date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
		if(m_bAnyDay || m_bAnyWeekDay)
		{
			return bDay && bWeekDay;
		}
		return bDay || bWeekDay;
	}

	// Sets the bits of one field; false if a part is not a number in [min, max] or the step is not
	// positive.
	static boolean parseField(String strField, boolean [] bits, int min, int max)
	{
		String [] parts = strField.split(",", -1);
		try
		{
			for(int p = 0; p < parts.length; p++)
			{
				String strPart = parts[p];
				int step = 1;
				int iSlash = strPart.indexOf('/');
				if(iSlash != -1)
				{
					step = Integer.parseInt(strPart.substring(iSlash + 1));
					strPart = strPart.substring(0, iSlash);
				}
				int first = min;
				int last = max;
				int iDash = strPart.indexOf('-');
				if(iDash != -1)
				{
					first = Integer.parseInt(strPart.substring(0, iDash));
					last = Integer.parseInt(strPart.substring(iDash + 1));
				}
				else if(!strPart.equals("*"))
				{
					first = Integer.parseInt(strPart);
					// "a/n" runs from a to the top of the field
					last = (iSlash != -1) ? max : first;
				}
				if(first < min || last > max || first > last || step < 1)
				{
					return false;
				}
				for(int i = first; i <= last; i += step)
				{
					bits[i] = true;
				}
			}
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		return true;
	}
}
