/*
 * A single-line text field typed on a phone keypad. handleKey either inserts digits for a digit
 * field or builds a pending multitap character in composed, and getText folds that pending
 * character into label at cursor. label, cursor and the pending state are shared with the render
 * thread, which blinks the cursor and commits after a pause, so every change to them takes the
 * renderThread lock. navigate hands the field to the render thread as navigator.textBox, and
 * paintItem draws the text with the pending character spliced in.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseField extends Item2 {

	// Input type: 0 read-only, 1 multitap text, 2 digits only.
	public int focusable = 1;

	// Insertion index into label. Screens assign label directly, so it is clamped before use.
	public int cursor;
	// The blink phase of the cursor, set by the render thread.
	public boolean cursorVisible;

	// The pending multitap character: entry tapIndex of row keyIndex of the table in use. It is
	// committed by another key, or by the render thread 750 ms after the last press.
	public boolean composing;
	public String composed = "";
	public long composeTime;
	public int keyIndex;
	private int tapIndex;

	// Where the text starts, and the field's left edge; set before paintItem runs.
	public int fieldX, fieldLeft;

	public BaseField(){
		label = "";
	}

	public void paint(final Graphics g, final int scroll, final int top, final int bottom){
		paintItem(g, scroll, top, bottom);
	}

	// Draw the content with the pending character at the cursor, in the colour, font and clip already set.
	public void paintItem(final Graphics g, final int scroll, final int top, final int bottom){
		String content = label;
		String pending = composed;
		// Clamped here because a screen may have shortened label since the cursor was placed.
		if(cursor > content.length()){ cursor = content.length();}
		String head = content.substring(0, Math.min(cursor, content.length()));
		int textY = offset + AppConfig.textOffsetY;
		// The pending character is drawn at the cursor without being added to label, so it can
		// still be cycled or cancelled.
		g.drawString(head + pending + content.substring(head.length()), fieldX, textY, Graphics.LEFT | AppConfig.textAnchor);
		if(busy){
			// The cursor sits after the text before it, measured in the current font.
			int cursorX = fieldX + g.getFont().stringWidth(head);
			int bottomY = textY + g.getFont().getHeight() - 1;
			// Underline the pending character, or show the cursor bar in its blink phase.
			if(composing){ g.drawLine(cursorX, bottomY, cursorX + g.getFont().stringWidth(pending), bottomY);}
			else if(cursorVisible){ g.drawLine(cursorX, textY, cursorX, bottomY);}
		}
	}

	// Commit the pending character and return the content.
	public String getText(){
		// Takes the render thread's lock, because that thread commits the same pending character
		// on its timeout.
		synchronized(AppConfig.navigator.renderThread){
			if(cursor > label.length()){ cursor = label.length();}
			if(composing){
				composing = false;
				// For example, label "ab" with cursor 1 and composed "x" becomes "axb" with cursor
				// 2.
				label = label.substring(0, cursor) + composed + label.substring(cursor);
				cursor += composed.length();
			}
			composed = "";
		}
		return label;
	}

	// On taking the focus, hand the field to the render thread, which blinks the cursor and commits.
	public void navigate(final int direction){
		// Records whether the field was already active before Item2 handles the move.
		boolean attached = busy;
		super.navigate(direction);
		if(busy){
			synchronized(AppConfig.navigator.renderThread){
				// A newly focused field, or one taking over from another field, puts its cursor at
				// the end of the text.
				if(!attached || AppConfig.navigator.textBox != this){ cursor = label.length();}
				AppConfig.navigator.textBox = this;
				// Wakes the render thread so it starts blinking and watching this field.
				AppConfig.navigator.renderThread.notify();
			}
		}
	}

	public void blur(){
		// Commits any pending character before the focus leaves.
		getText();
		super.blur();
	}

	// Digits, * and # type text; clear or left erases; other keys commit and go to Item2.
	public void handleKey(final int keyCode, final int action){
		// A read-only field lets Item2 handle every key.
		if(focusable == 0){ super.handleKey(keyCode, action); return;}

		// A message or the menu may have taken the focus away.
		if(!busy){ navigate(Canvas.DOWN);}

		int row = -1;
		// Rows 0 to 9 are the digit keys, 10 is star and 11 is pound.
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9){ row = keyCode - Canvas.KEY_NUM0;}
		else if(keyCode == Canvas.KEY_STAR){ row = 10;}
		else if(keyCode == Canvas.KEY_POUND){ row = 11;}

		synchronized(AppConfig.navigator.renderThread){
			if(cursor > label.length()){ cursor = label.length();}

			// In a digit field, a digit inserts itself and star inserts "+", while pound only
			// commits.
			if(row > -1 && focusable == 2){
				getText();
				if(row < 11){
					label = label.substring(0, cursor) + (row == 10 ? "+" : String.valueOf(row)) + label.substring(cursor);
					cursor += 1;
				}
				return;
			}

			if(row > -1){
				String[] keys = ActiveLoader.multitapTable[AppConfig.inputMode][row];
				// The same key again within 750 ms cycles the pending character. With 4 entries, a
				// fifth press wraps from index 3 back to 0.
				if(composing && row == keyIndex && System.currentTimeMillis() - composeTime <= 750L){
					tapIndex = (tapIndex + 1) % keys.length;
				}
				else{
					// A different key, or a late press, first commits the old character and then
					// starts a new one at the first entry.
					getText();
					keyIndex = row;
					tapIndex = 0;
					composing = true;
				}
				composed = keys[tapIndex];
				composeTime = System.currentTimeMillis();
				return;
			}

			// Clear and left first cancel a pending character; only when nothing is pending do
			// they delete the character before the cursor.
			if(keyCode == -8 || action == -10101 || (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)){
				if(composing){ composing = false; composed = "";}
				else if(cursor > 0){ label = label.substring(0, cursor - 1) + label.substring(cursor); cursor -= 1;}
				return;
			}

			// Any other key commits first, so Item2 sees the final text.
			getText();
		}
		super.handleKey(keyCode, action);
	}

	// A tap opens the touch keyboard, with the numeric pad for a digit field.
	public void onTap(final int y){
		// Passes the committed text, so a pending character is not lost when the keyboard opens.
		ActiveLoader.openTextInput(focusable == 2 ? 2 : 0, getText());
	}

}
