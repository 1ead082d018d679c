package com.ibm.wcp.analysis.likeminds;

/**
 * Defines LM Transaction types to ranks actions on  an item.
 */
public class LmTrxType {
    
    private static final String copyright =
	    "Licensed Materials - Property of IBM\n"
		    + "\n"
		    + "5724-B88\n"
		    + "\n"
		    + "\u00a9 Copyright IBM Corp.  2001, 2002";


	/**
	 * The fields mirror the lps_trx_type columns in the order LmTrxTypeInfo reads them, from index
	 * 0 for id through index 6 for proc_flags.
	 */
	private int			id;
	private String		name;
	private float		adj_total;
	private float		total;
	/**
	 * Decay weight is held as a double, unlike the two float totals.
	 */
	private double 		decay_weight;
	private int		    mentor_weight;
	private int			proc_flags;
		
	/**
	 * Leaves id, weights and totals at 0 and name null. LmTrxTypeInfo builds instances this way
	 * and fills every field through the setters.
	 */
	public LmTrxType() {
	}
	/**
	 * Constructs this TrxType object.
	 *
	 * @param trxId A transaction ID used on the LPS system.
	 */
	public LmTrxType(int trxId) {
		id = trxId;
	}
	
	/**
	 * Returns the identifier for this LPS Transaction Type.
	 *
	 * @return The identifier for this Type.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Sets the identifier for this LPS Transaction Type.
	 *
	 * @param trxId identifier for this Type.
	 */
	public void setId(int trxId) {
		id = trxId;
	}
	
	/**
	 * Returns the name of this LPS Transaction Type.
	 *
	 * @return The name of this Type.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of this LPS Transaction Type.
	 *
	 * @param aname name of this Type.
	 */
	public void setName(String aname) {
		name = aname;
	}
	
	/**
	 * Returns the value of Decay Weight.
	 * 
	 * @return The value of Decay Weight.
	 */
	public double getDecayWeight() {
		return decay_weight;
	}
	
	/**
	 * Sets the value of Decay Weight.
	 * 
	 * @param weight The value of Decay Weight.
	 */
	public void setDecayWeight(double weight) {
		decay_weight = weight;
	}
	
	/**
	 * Returns the value of Mentor Weight. 
	 * 
	 * @return Returns the value of Mentor Weight.
	 */
	public int getMentorWeight() {
		return mentor_weight;
	}
	
	/**
	 * Sets the value of Mentor Weight. 
	 * 
	 * @param weight the value of Mentor Weight.
	 */
	public void setMentorWeight(int weight) {
		mentor_weight = weight;
	}
	
	/**
	 * Returns the value of proc_flags.
	 * 
	 * @return Returns the proc_flags.
	 */
	public int getProcFlags() {
		return proc_flags;
	}
	
	/**
	 * Sets the value of proc_flags.
	 * 
	 * @param flags The proc_flags to set.
	 */
	public void setProcFlags(int flags) {
		proc_flags = flags;
	}
	
	/**
	 * Returns the a running total of transactions for this type.
	 *
	 * @return running totals of all transactions for this type.
	 */
	public float getTotal() {
		return total;
	}
	
	/**
	 * Sets the total running total for this trx type.
	 *
	 * @param value A running total of all transactions for this type.
	 */
	public void setTotal(float value) {
		total = value;
	}
	
	/**
	 * Returns the adjusted trx type total.
	 * 
	 * @return The decay adjusted trx total.
	 */
	public float getAdjustedTotal() {
		return adj_total;
	}
	
	/**
	 * Sets the decay adjusted trx total
	 *
	 * @param value The decayed total of trx's for this type.
	 */
	public void setAdjustedTotal(float value) {
		adj_total = value;
	}
	
	/**
	 * Returns a string representation of this object.
	 *
	 * @return A string representation of this TrxType object.
	 */
	public String toString() {
		// Each field is followed by two spaces, including the last, e.g. id 3, name view gives
		// "trx id = 3  trx name = view  trx adjusted total = 0.0  ...".
		StringBuffer sb = new StringBuffer( "trx id = " );
		sb.append( Integer.toString( id ) + "  " );
		sb.append( "trx name = " + name );
	    sb.append( "  " );
		sb.append( "trx adjusted total = " + Float.toString( adj_total ) );
	    sb.append( "  " );
		sb.append( "trx total = " + Float.toString( total ) );
	    sb.append( "  " );
		sb.append( "trx decay weight = " + Double.toString( decay_weight ) );
	    sb.append( "  " );
		sb.append( "trx mentor weight = " + Integer.toString( mentor_weight ) );
	    sb.append( "  " );
		sb.append( "trx proc flags = " + Integer.toString( proc_flags ) );
		sb.append ("  ");
		return sb.toString();
	}
	
}
