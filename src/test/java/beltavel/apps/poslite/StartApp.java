/*
 * Drives two activities in order under Robolectric: MainIntro is set up first so the Intent it
 * starts can be captured, and that Intent is handed to a Printer activity. Then print walks the
 * Printer content view depth first, writing one line per widget with its class, resource id name,
 * text, hint, checked state and visibility, indented two more spaces per level.
 */
package beltavel.apps.poslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn test -Dtest=StartApp), not part of the normal test run: launches
 * MainIntro, follows it to the screen it opens and prints that screen's widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		// getNextStartedActivity gives null if MainIntro started nothing, and the next line then
		// throws NullPointerException.
		Intent next = shadowOf(intro).getNextStartedActivity();
		System.out.println("MainIntro abre: " + next.getComponent().getClassName());
		Printer screen = Robolectric.buildActivity(Printer.class, next).setup().get();
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private void print(View v, String indent) {
		String line = indent + v.getClass().getSimpleName();
		if (v.getId() != View.NO_ID)
			line += " id=" + v.getResources().getResourceEntryName(v.getId());
		if (v instanceof TextView) {
			line += " text=\"" + ((TextView) v).getText() + "\"";
			if (((TextView) v).getHint() != null)
				line += " hint=\"" + ((TextView) v).getHint() + "\"";
		}
		if (v instanceof CompoundButton)
			line += " checked=" + ((CompoundButton) v).isChecked();
		// isShown is false when this view or any ancestor is not VISIBLE, so a visible child of a
		// hidden layout prints as hidden.
		line += v.isShown() ? " visible" : " hidden";
		System.out.println(line);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
