/*
 * Unchecked exception for framework errors: every constructor except the no-argument one forwards
 * the error code, optional message arguments and cause to the base class, together with the fixed
 * BUNDLE_NAME, so callers never pass a bundle themselves. All constructors are protected, so
 * instances come from subclasses or from code in the same package.
 */
package com.galrotor.afc.exceptions;

/**
 * Exceptions thrown within the AFC package will be of this type.
 */
public class FrameworkUncheckedException extends BaseUncheckedException
{
   private static final long serialVersionUID = 7L;
   
   /** Resource bundle location */
   static final String BUNDLE_NAME = "resourcebundles/com/galrotor/afc/exceptions/afc_errors";

   protected FrameworkUncheckedException()
   {
      super();
   }
   
   protected FrameworkUncheckedException( ErrorCodeEnum errorCode, Object[] arguments,
                                      Throwable cause )
   {
      super( errorCode, BUNDLE_NAME, arguments, cause );      
   }
   
   protected FrameworkUncheckedException( ErrorCodeEnum errorCode, Object[] arguments )
   {
      super( errorCode, BUNDLE_NAME, arguments );      
   }
   
   protected FrameworkUncheckedException( ErrorCodeEnum errorCode, Throwable cause )
   {
      super( errorCode, BUNDLE_NAME, cause );      
   }
   
   protected FrameworkUncheckedException( ErrorCodeEnum errorCode )
   {
      super( errorCode, BUNDLE_NAME );
   }
}
