package com.melvovio.app.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Renders the tags that Html.fromHtml leaves to a TagHandler: lists (ul, ol, li), struck-out
 * text (strike, s, del) and table rows and cells (tr, td, th).
 */
public class HtmlTagHandler implements Html.TagHandler {

	/** For each open list, the number of the next item; -1 for a bulleted list. */
	private Stack<Integer> lists = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		tag = tag.toLowerCase();
		if (tag.equals("ul") || tag.equals("ol")) {
			if (opening) {
				lists.push(tag.equals("ol") ? 1 : -1);
			} else if (!lists.isEmpty()) {
				lists.pop();
			}
			newLine(output);
		} else if (tag.equals("li")) {
			if (opening) {
				newLine(output);
				for (int i = 1; i < lists.size(); i++) {
					output.append("    ");
				}
				if (!lists.isEmpty() && lists.peek() > 0) {
					int number = lists.pop();
					output.append(String.valueOf(number)).append(". ");
					lists.push(number + 1);
				} else {
					output.append("\u2022 ");
				}
			} else {
				newLine(output);
			}
		} else if (tag.equals("strike") || tag.equals("s") || tag.equals("del")) {
			if (opening) {
				start(output, new StrikethroughSpan());
			} else {
				end(output, StrikethroughSpan.class, new StrikethroughSpan());
			}
		} else if (tag.equals("tr")) {
			newLine(output);
		} else if ((tag.equals("td") || tag.equals("th")) && !opening) {
			output.append(" ");
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}

	/** Marks where a span starts with a zero-length placeholder of the same kind. */
	private static void start(Editable output, Object mark) {
		int len = output.length();
		output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
	}

	/** Replaces the last placeholder of the kind by the span over the text since it. */
	private static void end(Editable output, Class<?> kind, Object span) {
		Object mark = null;
		Object[] marks = output.getSpans(0, output.length(), kind);
		for (int i = marks.length - 1; i >= 0; i--) {
			if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
				mark = marks[i];
				break;
			}
		}
		if (mark != null) {
			int where = output.getSpanStart(mark);
			output.removeSpan(mark);
			if (where != output.length()) {
				output.setSpan(span, where, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
