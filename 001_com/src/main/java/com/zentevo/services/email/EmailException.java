/*
 * Checked exception with an optional message and no added state.
 */
package com.zentevo.services.email;

public class EmailException extends Exception
{
    public EmailException()
    {
        super() ;
    }

    public EmailException(String s)
    {
        super(s) ;
    }
}
