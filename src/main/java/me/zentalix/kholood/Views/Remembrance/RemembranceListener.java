/*
 * Callbacks that remembrance item views fire on user taps.
 */
package me.zentalix.kholood.Views.Remembrance;

import me.zentalix.kholood.DataObject.Obituary;

public interface RemembranceListener {

	public void sayThankYou();

	public void openObituary(Obituary obituary);

}
