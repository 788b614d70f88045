package br.com.jalsavex.photo.blackwhite.inapp;

/**
 * A checked exception that carries an IabResult. Each constructor funnels into the (IabResult,
 * Exception) form, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
       this(r, null);
    }
    public IabException(int response, String message) {
       this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
       super(r.getMessage(), cause);
       mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
       this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
