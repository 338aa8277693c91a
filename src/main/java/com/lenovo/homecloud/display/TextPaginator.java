/*
 * Breaks a long string into pages with a fixed line count for a given paint and width, turning img
 * tags into reserved blank space plus a TouchState that records where the image goes. setContent
 * must run first so class names in img tags map to alignment codes. setLineHeight must run before
 * paginate because image row counts and positions are derived from it. paginate appends TextPage
 * objects to a list whose slot 0 is an empty placeholder, so page numbers and getPage start at 1.
 */
package com.lenovo.homecloud.display;

import android.text.TextPaint;

import com.lenovo.homecloud.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @hide
 */
public class TextPaginator {
	private ArrayList pages = null;
	private TextPaint paint = null;
	private float width = 0.0F;
	/**
	 * Lines per page, one less than the count passed to the constructor: passing 20 gives pages of
	 * 19 lines.
	 */
	private int lineLimit = 0;
	private float lineHeight = 0.0F;
	/**
	 * Line count of the most recently emitted page, so after paginate it is the last page's.
	 */
	private int lineCount = 0;
	private HashMap alignments = new HashMap();

	public TextPaginator(TextPaint textPaint, float f, int i) {
		this.paint = textPaint;
		this.width = f;
		this.lineLimit = (i - 1);
		this.pages = new ArrayList();
		this.pages.add(null);
	}

	private boolean isPunctuation(char c) {
		return String.valueOf(c).matches("\\p{P}");
	}

	private float lineToHeight(int paramInt) {
		return paramInt * this.lineHeight;
	}

	private int heightToLines(float f) {
		// Rounds a pixel height up to whole lines unless it passes a multiple by less than half a
		// pixel: with lineHeight 20, height 100 gives 5 lines and 101 gives 6.
		return (int) ((f + this.lineHeight - 0.5F) / this.lineHeight);
	}

	private boolean isLetter(char paramChar) {
		return String.valueOf(paramChar).matches("[a-z|A-Z]");
	}

	private byte isImageTag(String paramString) {
		byte result;
		// Only tags written with all-lower or all-upper img are recognised, with optional spaces
		// after the '<'.
		if (paramString.matches("< *img.*>|< *IMG.*>")) {
			result = 1;
		} else {
			result = 0;
		}
		return result;
	}

	private String buildSpaces(float f) {
		float measureText = paint.measureText(" ");
		// Takes enough spaces to cover f, then adds one: with a space 5 wide, f 100 gives 20 + 1 =
		// 21 spaces, 105 pixels.
		int spacesNum = (int) ((f + measureText - 0.5F) / measureText) + 1;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < spacesNum; i++) {
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	private void parseAlignments(String paramString) {
		if (!this.alignments.isEmpty()) {
			this.alignments.clear();
		}
		// The whole stylesheet is lower-cased, and getAlignment lower-cases its key, so class
		// names match regardless of case.
		String str1 = paramString.toLowerCase();
		int index = 0;
		while (true) {
			index = str1.indexOf('.', index);
			if (index == -1) {
				break;
			}
			// Each '.' found outside a rule body is taken to start a class selector whose name
			// runs to the next '{' and whose body runs to the following '}'. Block gives 3 for
			// center, 2 for right and 1 otherwise; inline gives 4; float gives 6 for right and 5
			// otherwise; anything else stays 1.
			int braceIndex1 = str1.indexOf('{', index);
			String className = str1.substring(index + 1, braceIndex1);
			int braceIndex2 = str1.indexOf('}', braceIndex1);
			String styleString = str1.substring(braceIndex1, braceIndex2);
			byte alignment = 1;
			if (styleString.indexOf("block") != -1) {
				if (styleString.indexOf("center") != -1) {
					alignment = 3;
				} else if (styleString.indexOf("right") != -1) {
					alignment = 2;
				} else {
					alignment = 1;
				}

			} else if (styleString.indexOf("inline") != -1) {
				alignment = 4;
			} else if (styleString.indexOf("float") != -1) {
				if (styleString.indexOf("right") != -1) {
					alignment = 6;
				} else {
					alignment = 5;
				}
			}

			this.alignments.put(className, Byte.valueOf(alignment));
			// the next class rule is searched after the closing brace
			index = braceIndex2;
		}

	}

	private byte getAlignment(String paramString) {
		byte alignment;
		// Unknown classes and an empty table both fall back to 1, block left.
		if (!this.alignments.isEmpty()) {
			Byte eachByte = (Byte) this.alignments.get(paramString.toLowerCase());
			if (eachByte == null) {
				alignment = 1;
			} else {
				alignment = eachByte.byteValue();
			}
		} else {
			alignment = 1;
		}
		return alignment;
	}

	private TouchState parseImage(String htmlText) {
		// usePattern keeps the matcher position, so class, width and height are searched only
		// after the src value.
		Pattern pattern = Pattern.compile(
				"src\\s*=\\s*[\"']?\\s*([^\\s\"']*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(htmlText);
		float height = 0.0F;
		float imageWidth = 0.0F;
		TouchState state = null;

		// Without a src value the method returns null, and paginate then drops the tag without
		// reserving space.
		if (matcher.find()) {
			String str = matcher.group(1);
			state = new TouchState(str);
			pattern = Pattern.compile(
					"class\\s*=\\s*[\"']? *([^\\s\"']*)", Pattern.CASE_INSENSITIVE);
			matcher.usePattern(pattern);
			if (matcher.find()) {
				byte type = getAlignment(matcher.group(1));
				state.setType(type);

			} else {
				state.setType((byte) 1);

			}

			pattern = Pattern.compile(
					"width\\s*=\\s*[\"']?\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
			matcher.usePattern(pattern);
			if (matcher.find()) {
				try {
					imageWidth = Float.parseFloat(matcher.group(1));
				} catch (NumberFormatException numberFormatException) {
					imageWidth = 0.0F;
				}

			} else {
				imageWidth = 0.0F;

			}

			pattern = Pattern.compile(
					"height\\s*=\\s*[\"']?\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
			matcher.usePattern(pattern);
			if (matcher.find()) {
				try {
					height = Float.parseFloat(matcher.group(1));
				} catch (NumberFormatException numberFormatException) {

					height = 0.0F;
				}

			} else {
				height = 0.0F;

			}

			// A missing or zero dimension makes the image 100 by 100 regardless of the other one.
			if ((imageWidth <= 0) || (height <= 0)) {
				height = 100.0F;
				imageWidth = 100.0F;

			}

			// An image wider than the page is narrowed to the page width less four spaces.
			if (imageWidth > width) {
				imageWidth = width - paint.measureText(" ") * 4.0F;

			}

			// With lineHeight 20 and lineLimit 19, a height over 380 becomes 360, so the image
			// takes 18 of the 19 lines.
			if (height > lineHeight * lineLimit) {
				height = lineHeight * (lineLimit - 1);

			}

			state.setSize(imageWidth, height);

		}
		return state;
	}

	public int getLineCount() {
		return this.lineCount;
	}

	public TextPage getPage(int index) {
		TextPage page = null;

		// Index 0 holds the placeholder and is refused like any out-of-range index, giving null.
		if ((index > 0) && (index < this.pages.size())) {
			page = (TextPage) this.pages.get(index);

		}
		return page;
	}

	public void setLineHeight(float f) {
		this.lineHeight = f;

	}

	// splits the text into pages of at most lineLimit lines and lays out the img tags in it
	public boolean paginate(String paramString) {
		TextPaint textPaint = this.paint;
		float width = this.width;
		int lineLimit = this.lineLimit;
		// stringBuilder collects the current page's text; touchStates collects the images placed
		// on that page.
		StringBuilder stringBuilder = new StringBuilder();
		ArrayList touchStates = new ArrayList();
		// processingImage means an img tag was parsed and still waits to be placed; someFlag1
		// keeps it waiting after a pass that only flushed text; hasLineBreak lets the text step
		// run once more while an image waits.
		boolean processingImage = false;
		boolean someFlag1 = false;
		boolean hasLineBreak = false;
		String currentLine = null;
		TouchState touchState = null;
		float currentWidth = 0.0F;
		// floatedImageWidth narrows the next floatedImageLinesLeft lines beside a floated image,
		// and idp is the space run put before up to imageDebugCounter lines beside a left float.
		float floatedImageWidth = 0.0F;
		int floatedImageLinesLeft = 0;
		int imageDebugCounter = 0;
		String idp = null;
		// indexInString counts characters consumed from the input, tags included, and becomes each
		// page's start offset.
		int indexInString = 0;
		int pageStart = 0;
		int lineCount = 0;
		while (paramString.length() > 0) {
			int breakPoint;
			if ((!processingImage) || (hasLineBreak)) {
				// Measures how many characters fit in the width left after text already on the
				// line and any floated image.
				breakPoint = textPaint.breakText(paramString, true, width
						- currentWidth - floatedImageWidth, null);
				if (breakPoint < paramString.length()) {
					int index = breakPoint;

					// When the remainder does not fit, the break moves back over punctuation and
					// then over letters as isLetter defines them so a word is not cut; if that
					// reaches the start, the measured break stays.
					while ((isPunctuation(paramString.charAt(index)))
							&& (index > 0)) {
						index--;
					}
					while ((isLetter(paramString.charAt(index)))
							&& (index > 0)) {
						index--;
					}

					if (index > 0) {
						breakPoint = index;
					} else {
						FileLog.error("BookInfo",
								"all the characters are the punctuation");
					}

				}

				currentLine = paramString.substring(0, breakPoint);
				// A newline inside the fitted text ends the line there and is consumed, so it
				// never reaches the page text.
				int lineBreakPosition = currentLine.indexOf('\n');
				if (lineBreakPosition != -1) {
					currentLine = currentLine.substring(0, lineBreakPosition);
					breakPoint = lineBreakPosition + 1;

				}

				int htmlIndex = 0;

				// The '<' is found in the line but its '>' is searched in the whole remainder,
				// which works because the line is a prefix of it, so a tag may run past the
				// measured break. Non-image tags stay in the text.
				while ((htmlIndex = currentLine.indexOf("<", htmlIndex)) != -1) {
					lineBreakPosition = paramString.indexOf(">", htmlIndex) + 1;
					if (lineBreakPosition == 0) {
						break;
					}
					String htmlSnippet = paramString.substring(htmlIndex,
							lineBreakPosition);
					if (isImageTag(htmlSnippet) == 1) {
						// Text before the tag becomes the line and the input resumes after the
						// tag; a parsed image first closes any partly filled line.
						currentLine = currentLine.substring(0, htmlIndex);
						breakPoint = lineBreakPosition;
						touchState = parseImage(htmlSnippet);
						if (touchState != null) {
							if (currentWidth != 0.0F) {
								stringBuilder.append("\n");
								lineCount++;

							}

							processingImage = true;

						}
						break;
					} else {
						htmlIndex++;

					}

				}

				paramString = paramString.substring(breakPoint);
				indexInString += breakPoint;

				// While a float is active the narrowed width is kept: after a three-row float sets
				// floatedImageLinesLeft to 2, the next three lines are measured narrower before it
				// clears.
				if (floatedImageLinesLeft > 0) {
					floatedImageLinesLeft--;
					currentWidth = 0.0F;

				} else {
					floatedImageWidth = 0.0F;
					currentWidth = 0.0F;
				}

			}
			if ((processingImage) && (!hasLineBreak)) {
				if (touchState != null) {
					float imageWidth = touchState.getWidth();
					float imageHeight = touchState.getHeight();
					int imageRows = heightToLines(imageHeight);
					// Block types 1 to 3 first write any pending text as a line of its own.
					if ((currentLine != null)
							&& (touchState.getType() != 4)
							&& (touchState.getType() != 6)
							&& (touchState.getType() != 5)) {
						stringBuilder.append(currentLine);
						stringBuilder.append('\n');
						currentLine = null;
						lineCount++;

					}

					// An image too tall for the lines left forces a page break and stays pending,
					// to be tried again at the top of the next page.
					if (imageRows + lineCount > lineLimit) {
						lineCount = lineLimit;

					} else {
						float imageLeft = 0.0F;
						float imageTop = 0.0F;

						// types: 1 block left, 2 block right, 3 block center,
						// 4 inline, 5 float left, 6 float right
						switch (touchState.getType()) {
						case 2:
							// With width 300 and imageWidth 100, right-aligned gives left 200 and
							// centered gives 100. Block images then reserve imageRows empty lines.
							imageLeft = width - imageWidth;
							imageTop = lineToHeight(lineCount);
							touchState.setPosition(imageLeft, imageTop);

							int lineNumberofTouchState3 = 0;
							while (lineNumberofTouchState3 < imageRows) {
								stringBuilder.append("\n");
								lineCount++;
								lineNumberofTouchState3++;

							}

							break;

						case 3:
							imageLeft = (width - imageWidth) / 2.0F;
							imageTop = lineToHeight(lineCount);
							touchState.setPosition(imageLeft, imageTop);

							int lineNumberofTouchState2 = 0;
							while (lineNumberofTouchState2 < imageRows) {
								stringBuilder.append("\n");
								lineCount++;
								lineNumberofTouchState2++;

							}

							break;

						case 4:
							// An inline image is a run of spaces about as wide as imageWidth. If it
							// won't fit after the text, the text is flushed and someFlag1 keeps
							// the image for the next pass.
							String imgLeftSpaces = buildSpaces(imageWidth);
							float imgLeftSpaceWidth = textPaint
									.measureText(imgLeftSpaces);
							float lineTextWidth = 0.0F;
							if (currentLine != null) {
								lineTextWidth = textPaint.measureText(currentLine);
							}
							if (lineTextWidth > 0.0F
									&& imgLeftSpaceWidth + lineTextWidth > width) {
								if (currentLine != null) {
									stringBuilder.append(currentLine);
								}
								stringBuilder.append('\n');
								lineCount++;
								someFlag1 = true;
								currentLine = null;

							} else {
								// The image's bottom row shares the line with the text before it:
								// imageRows - 1 blank lines come first, then the text and the
								// spaces.
								float inlineImageTop = lineToHeight(lineCount);
								touchState.setPosition(lineTextWidth, inlineImageTop);

								int lineNumberofTouchState1 = 0;
								while (lineNumberofTouchState1 < imageRows - 1) {
									stringBuilder.append("\n");
									lineCount++;
									lineNumberofTouchState1++;

								}
								if (currentLine != null) {
									stringBuilder.append(currentLine);

								}
								stringBuilder.append(imgLeftSpaces);
								// currentWidth lets the next measured text continue on the same
								// line after the spaces.
								currentWidth = lineTextWidth + imgLeftSpaceWidth;
								currentLine = null;
								someFlag1 = false;
							}
							break;
						case 5:
							String floatSpaces = buildSpaces(imageWidth);
							float floatSpaceWidth = textPaint.measureText(floatSpaces);
							if (currentLine == null) {
								currentWidth = 0.0F;
							} else {
								currentWidth = textPaint.measureText(currentLine);
							}

							// Pending text is written without a newline and hasLineBreak lets the
							// text step continue that line; the float is placed on a later pass
							// when no text is pending.
							if (currentLine != null) {
								stringBuilder.append(currentLine);
								hasLineBreak = true;
								someFlag1 = true;
								currentLine = null;

							} else {
								touchState.setPosition(0.0F, lineToHeight(lineCount));

								// The float is pinned at the left edge; the following rows get a
								// narrower width, and idp with imageDebugCounter puts the spaces
								// before up to imageRows lines so their text starts right of it.
								floatedImageLinesLeft = imageRows - 1;
								someFlag1 = false;
								imageDebugCounter = imageRows;
								floatedImageWidth = floatSpaceWidth;
								hasLineBreak = false;
								idp = floatSpaces;
							}
							break;
						case 6:
							String rightSpaces = buildSpaces(imageWidth);
							float rightSpaceWidth = textPaint.measureText(rightSpaces);
							if (currentLine == null) {
								currentWidth = 0.0F;
							} else {
								currentWidth = textPaint.measureText(currentLine);
							}
							// A right float that does not fit beside the pending text waits as in
							// the left case; otherwise it sits flush right and narrows the
							// following lines.
							if (rightSpaceWidth + currentWidth > width) {
								if (currentLine != null) {
									stringBuilder.append(currentLine);
								}
								hasLineBreak = true;
								someFlag1 = true;
								currentLine = null;

							} else {
								imageLeft = width - rightSpaceWidth;

								touchState.setPosition(imageLeft, lineToHeight(lineCount));
								if (currentLine != null) {
									stringBuilder.append(currentLine);
								}
								floatedImageLinesLeft = imageRows - 1;
								someFlag1 = false;
								floatedImageWidth = rightSpaceWidth;
								currentLine = null;
							}

							break;
						default:

							// Type 1 and any unknown code place the image at the left edge and
							// reserve imageRows blank lines from the current line on.
							imageLeft = 0.0F;
							imageTop = lineToHeight(lineCount);

							touchState.setPosition(imageLeft, imageTop);

							int lineNumberofTouchState = 0;
							while (lineNumberofTouchState < imageRows) {
								stringBuilder.append("\n");
								lineCount++;
								lineNumberofTouchState++;

							}
						}

						// Only a placed image is recorded and cleared; with someFlag1 set it is
						// tried again on a later pass.
						if (!someFlag1) {
							touchStates.add(touchState);
							processingImage = false;
							touchState = null;

						}
					}
				} else {

					processingImage = false;
				}

			}

			if ((!processingImage) || (hasLineBreak)) {
				if (currentLine != null) {
					// Lines beside a left float get the float's space run first; once the counter
					// is spent, idp is dropped.
					if ((imageDebugCounter <= 0) || (idp == null)) {
						idp = null;
					} else {
						stringBuilder.append(idp);
						imageDebugCounter--;
					}
					stringBuilder.append(currentLine);

					// The page's last line gets no trailing newline.
					if (1 + lineCount < lineLimit) {
						stringBuilder.append('\n');
					}

					currentLine = null;
					hasLineBreak = false;
					lineCount++;
				}
			}

			// A page is emitted when full or when the input is used up. Its number is the list
			// size, so the first page is 1, and pageStart is the input offset where its text
			// began.
			if (lineCount >= lineLimit || paramString.length() == 0) {
				TextPage textPage = new TextPage(stringBuilder.toString(),
						this.pages.size(), pageStart);

				if (!touchStates.isEmpty()) {
					// The list is cloned because the same list is cleared and reused for the next
					// page.
					textPage.setTouchStates((ArrayList) touchStates.clone());
					touchStates.clear();
				}
				this.pages.add(textPage);

				this.lineCount = lineCount;

				stringBuilder.delete(0, stringBuilder.length());
				pageStart = indexInString;
				lineCount = 0;
			}

		}
		System.gc();
		return true;
	}

	public void setContent(String css) {
		parseAlignments(css);
	}

}
