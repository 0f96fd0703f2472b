package uk.co.tordetra.VignetteCore;

final class DeferredStartThread extends Thread {
  private DelayedShutdownStep shutdownStep;

  DeferredStartThread(DelayedShutdownStep shutdownStep1) {
	super();
	shutdownStep = shutdownStep1;
  }

  @Override
  public final void run() {
	// Yields before restarting shooting from this background thread.
	yield();
	shutdownStep.vignette3.startShooting();
  }
}
