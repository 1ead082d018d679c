package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;

/**
 * <P>
 * The {code}UnsupportedComparisonException{/code} exception is thrown when two
 * values cannot be converted to the same type for a comparison.
 * </P>
 */
public class UnsupportedComparisonException 
       extends PersonalizationException
{
    /**
     * Transient, so both are dropped when the exception is serialized and are null after
     * deserialization.
     */
    private transient Object lhs = null;
    private transient Object rhs = null;
   /**
    * No argument constructor.
    */
    public UnsupportedComparisonException(){
        super();
    }

   /**
    * Constructs an exception for the two values that could not be compared.
    */
    public UnsupportedComparisonException(Object lhs,Object rhs){
        // Both values must be non-null, because their class names are read here for the message
        // arguments. The three-argument form does not read them.
        super(getMessage(lhs,rhs),new String[]{lhs.getClass().getName(),rhs.getClass().getName()});
        this.lhs=lhs;
        this.rhs=rhs;

    }

   /**
    * Constructs an exception for the two values that could not be compared, with its cause.
    */
    public UnsupportedComparisonException(Object lhs,Object rhs,Throwable t){
        super(getMessage(lhs,rhs),t);
        this.lhs=lhs;
        this.rhs=rhs;
    }
    private static String getMessage(Object lhs,Object rhs){
        return "Could not convert origin of class {0} and destination of class {1} to the same type";
    }


}
