/*
 * Installed as the uncaught exception handler, it reports the first crash by starting an error
 * activity in a new task and then exiting the process. The report names the exception class, the
 * project name and the innermost stack frame in a uk.co.tordetra class, falling back to the
 * exception's cause.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Intent;

final class CrashReporter implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Vignette vignette;
	
	/**
	 * Constructor.
	 * 
	 * @param	vignette		Vignette to report to.
	 */
	CrashReporter(final Vignette vignette)
	{
		super();
		this.vignette=vignette;
		
		// Captured at construction so the previous handler can be put back.
		this.defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Handle an exception.
	 * 
	 * @param	thread			Thread
	 * @param	exception		Exception
	 */
	public final void uncaughtException(final Thread thread,final Throwable exception)
	{
		// The shared flag makes a second crash skip reporting.
		if(!Vignette.errorReported)
		{
			Vignette.errorReported=true;
			
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			
			vignette.stopCapture();
			
			Intent errorIntent=new Intent("uk.co.tordetra.VIE.ERROR");
			errorIntent.setClassName(vignette.getPackageName(),"uk.co.tordetra.VIE.VIEError");
			errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			StackTraceElement[] stackTrace=exception.getStackTrace();
			String errorText="";
			
			/* Project name */
			String projectName="VignetteDemo";
			try
			{
				// Fourth dot-separated part of the package name, so "a.b.c.Demo" gives "Demo";
				// with fewer parts the index throws and the default stays.
				projectName=(vignette.getPackageName().split("\\."))[3];
			}
			catch(Exception e)
			{
				/* Keep the default project name */
			}
			
			// Walking from the outermost frame inward and overwriting keeps the innermost matching
			// frame; the appended name is that of frame i-1, the call it made.
			for(int i=stackTrace.length-1;i>=0;i--)
			{
				if(stackTrace[i].getClassName().startsWith("uk.co.tordetra"))
					errorText=exception.getClass().getName()+" in "+projectName+", "+stackTrace[i].getFileName()+" line "+stackTrace[i].getLineNumber()+(i>0?" "+stackTrace[i-1].getMethodName():"");
			}
			
			/* If no frame of the exception lies in Vignette, look at its cause.
			 */
			if("".equals(errorText))
			{
				if(exception.getCause()!=null)
				{
					stackTrace=exception.getCause().getStackTrace();
					for(int i=stackTrace.length-1;i>=0;i--)
					{
						if(stackTrace[i].getClassName().startsWith("uk.co.tordetra"))
							errorText=exception.getCause().getClass().getName()+" in "+projectName+", "+stackTrace[i].getFileName()+" line "+stackTrace[i].getLineNumber()+(i>0?" "+stackTrace[i-1].getMethodName():"");
					}
				}
			}
			
			// Empty if no frame in either trace matched.
			errorIntent.putExtra("error",errorText);
			
			vignette.startActivity(errorIntent);
			
			System.exit(0);
		}
	}
}
