package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Exception when an exceptional condition has occurred in a Personalization service. 
 * This class is derived from Exception. It provides an error key to shorten common strings as well
 * as severity codes to indicate the type of error. In addition, a throwable exception can be 
 * attached to the exception.
 */
public class PersonalizationException extends Exception implements Serializable {
    
    /**
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";

    /**
     * Error message.
     */
    protected String errorKey;
    
    /**
     * Error type.
     */
    protected int errorType;

    /**
     * Message arguments.  
     */
    protected String[] msgArguments;

    /**
     * A defined error code value.<br>
     * All messages associated with this exception are reporting an error (requiring user action).
     */
    public static final int ERROR = 0;
    
    /**
     * A defined warning code value.<br> 
     * There is a possible problem but the code can continue execution.
     */
    public static final int WARNING = 1;
    
    /**
     * A defined information code value.<br>
     * The exception message is not the result of an error or a warning, but of notification only.
     * There is no impact on the process and there is no required user action.
     */
    public static final int INFORMATION = 2;

    /**
     * Default contructor for the <code>PersonalizationException</code> class.
     */
    public PersonalizationException() {
        // The message is the fixed key "E9_UnknownErrorMessage", but errorKey stays null.
        // msgArguments also stays null, so getMessage returns the text unformatted.
        super("E9_UnknownErrorMessage");
        this.errorKey = null;
        this.errorType = ERROR;
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class. This constructor 
     * sets the errorkey and errorType 
     *
     * @param anErrorKey String defining the error as a key to a message text residing at the server
     */
    public PersonalizationException(String anErrorKey) {
        super(anErrorKey);
        this.errorType = ERROR;
        this.errorKey = anErrorKey;
        // No arguments are given, so msgArguments is null and getMessage returns the key
        // unformatted.
        msgArguments = null;
    }

    /**
     * Constructor for the <code>PersonalizationException ()</code> class. This constructor 
     * sets the errorkey and errorType.
     *
     * @param anErrorType int defining the severity of the error
     * @param anErrorKey  String defining the error as a key to a message text residing at the server
     *
     */
    public PersonalizationException(int anErrorType, String anErrorKey) {
        // Delegating first sets the key and leaves the arguments null; only afterwards is the type
        // overridden.
        this(anErrorKey);
        this.errorType = anErrorType;
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class. This constructor 
     * sets the errorkey and message arguments.
     *
     * @param anErrorKey  String
     * @param msgArgs  String[]
     */
    public PersonalizationException(String anErrorKey, String[] msgArgs) {
        // msgArgs may be null, in which case getMessage returns the raw key without formatting.
        this(anErrorKey);
        this.errorKey = anErrorKey;
        this.msgArguments = msgArgs;
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class. This constructor 
     * sets the errorkey, message arguments and cause.
     *
     * @param anErrorKey String
     * @param msgArgs String[]
     * @param t Throwable
     */
    public PersonalizationException(String anErrorKey, String[] msgArgs, Throwable t) {
        // errorType is never assigned on this path, so it keeps the int default 0, which equals
        // ERROR.
        super(anErrorKey, t);
        this.errorKey = anErrorKey;
        this.msgArguments = msgArgs;
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class. This constructor 
     * sets the errorkey and message arguments as well as defines the type of the error.
     *
     * @param anErrorType int
     * @param anErrorKey String
     * @param msgArgs String[]
     */
    public PersonalizationException(int anErrorType, String anErrorKey, String[] msgArgs) {
        super(anErrorKey);
        this.errorType = anErrorType;
        this.errorKey = anErrorKey;
        this.msgArguments = msgArgs;
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class.
     *
     * @param s String
     * @param t Throwable
     */
    public PersonalizationException(String s, Throwable t) {
        // errorKey and msgArguments stay null, so getErrorKey returns null and getMessage returns
        // s unformatted. The type is 0, which is ERROR.
        super(s, t);
    }

    /**
     * Constructor for the <code>PersonalizationException</code> class.        
     *
     * @param t Throwable
     */
    public PersonalizationException(Throwable t) {
        // The message comes from Throwable(Throwable): the cause's toString(), or null when the
        // cause is null. errorKey stays null.
        super(t);
    }

    /**
     * Returns the detail message string of this
     * <code>PersonalizationException</code> instance, with the message arguments inserted.
     *
     * @return              The detail message string of this
     *                      <code>PersonalizationException</code>
     *                      instance, which may be <code>null</code>.
     */
    public String getMessage() {
        if (msgArguments == null) {
            return super.getMessage();
        } else {
            // The arguments fill numbered placeholders: "Rule {0} failed" with {"r1"} gives "Rule
            // r1 failed". The pattern is always the message given to the superclass, never the
            // current errorKey.
            return MessageFormat.format(super.getMessage(), msgArguments);
        }
    }
  
    /**
     * Returns a description of this
     * <code>PersonalizationException</code> instance; same as getMessage().
     * 
     * 
     * @return              The description of this
     *                      <code>PersonalizationException</code>
     *                      instance, which may be <code>null</code>.
     */
    public String getLocalizedMessage() {
        // No locale-specific lookup is done; the result is identical to getMessage.
        return getMessage();
    }

    /**
     * Returns the errorKey as given to the constructor or to setErrorKey(),
     * without the message arguments inserted.
     *
     * @return          The error key, as described.
     */
    public String getErrorKey() {
        return errorKey;
    }

    /**
     * Returns the errorType of this <code>PersonalizationException</code> instance.
     * Unless set otherwise, this is PersonalizationException.ERROR.
     * 
     * @return          The error type of this
     *                  <code>PersonalizationException</code>.
     */
    public int getErrorType() {
        return errorType;
    }

    /**
     * Resets the errorKey property of this <code>PersonalizationException</code> instance.
     *
     * @param newErrorKey String defining the new error key
     *  
     */
    public void setErrorKey(String newErrorKey) {
        // Changes only the returned key. The text from getMessage is fixed at construction and
        // does not follow this value.
        errorKey = newErrorKey;
    }

    /**
     * Resets the errorType property of this
     * <code>PersonalizationException</code> instance.
     *
     * @param newErrorType int defining the new error type
     */
    public void setErrorType(int newErrorType) {
        errorType = newErrorType;
    }

    /**
     * Returns the message arguments of the exception message, or <code>null</code>
     * if none were given.
     *
     * @return              The message arguments of this
     *                      <code>PersonalizationException</code>.
     */
    public String[] getMessageArgs() {
        // Returns the stored array itself, so changes a caller makes to it alter later getMessage
        // output.
        return msgArguments;
    }
}
