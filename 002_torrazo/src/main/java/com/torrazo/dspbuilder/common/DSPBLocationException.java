package com.torrazo.dspbuilder.common;

/** Exceptions for errors in locating DSP Builder directories and files */
public class DSPBLocationException extends DSPBuilderException {
      /**
       * Fixed serial version so serialized instances stay readable across builds; changing it
       * breaks deserializing older ones.
       */
      private static final long  serialVersionUID = 200605151636L;

      /** Constructor */
      public DSPBLocationException() {
            super();
      }

      /**
       * Constructor with custom message.
       * 
       * @param message
       *            The message for this exception
       */
      public DSPBLocationException(String message) {
            super(message);
      }

      /**
       * Constructor with custom message and throwable behind.
       * 
       * @param message
       *            The message for this exception
       * @param cause
       *            The <code>Throwable</code> that caused this exception
       */
      public DSPBLocationException(String message, Throwable cause) {
            // The cause is kept, so the underlying failure stays in the chained stack trace.
            super(message, cause);
      }

      /**
       * Constructor with throwable behind.
       * 
       * @param cause
       *            The <code>Throwable</code> that caused this exception
       */
      public DSPBLocationException(Throwable cause) {
            super(cause);
      }
}
