/*
 * Thread that yields once and then makes the panel's Vignette apply its effects off the calling
 * thread.
 */
package uk.co.tordetra.VignetteCore;

final class DeferredStartThread extends Thread {
  private EffectPanel panel;

  DeferredStartThread(EffectPanel panel) {
	super();
	this.panel = panel;
  }

  @Override
  public final void run() {
	yield();
	panel.vignette.applyEffects();
  }
}
