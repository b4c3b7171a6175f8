package ru.raldaro.jclazz.gui;

import java.io.IOException;
import java.util.Vector;

import javax.lang.model.SourceVersion;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.strobel.assembler.metadata.ArrayTypeLoader;
import com.strobel.assembler.metadata.MetadataSystem;
import com.strobel.assembler.metadata.TypeDefinition;
import com.strobel.decompiler.DecompilationOptions;
import com.strobel.decompiler.DecompilerSettings;
import com.strobel.decompiler.PlainTextOutput;
import com.strobel.decompiler.languages.Languages;
import com.strobel.decompiler.languages.java.BraceStyle;
import com.strobel.decompiler.languages.java.JavaFormattingOptions;
import com.strobel.decompiler.languages.java.JavaOutputVisitor;
import com.strobel.decompiler.languages.java.ast.AstNode;
import com.strobel.decompiler.languages.java.ast.CatchClause;
import com.strobel.decompiler.languages.java.ast.Comment;
import com.strobel.decompiler.languages.java.ast.CompilationUnit;
import com.strobel.decompiler.languages.java.ast.EntityDeclaration;
import com.strobel.decompiler.languages.java.ast.Identifier;
import com.strobel.decompiler.languages.java.ast.IdentifierExpression;
import com.strobel.decompiler.languages.java.ast.InvocationExpression;
import com.strobel.decompiler.languages.java.ast.MemberReferenceExpression;
import com.strobel.decompiler.languages.java.ast.ParameterDeclaration;
import com.strobel.decompiler.languages.java.ast.PrimitiveExpression;
import com.strobel.decompiler.languages.java.ast.ThisReferenceExpression;
import com.strobel.decompiler.languages.java.ast.VariableInitializer;

import unnamed.CommandHandler;
import unnamed.DecompilerOptions;
import unnamed.MenuCommand;
import unnamed.Platform;

public class LogScreen extends Canvas implements CommandListener {

	/**
	 * Receives every command of this screen; setCommandHandler must have run before the first
	 * command arrives.
	 */
	private CommandHandler handler;
	/**
	 * The same font measures characters in wrap and draws them in paint, so the line breaks match
	 * what is painted.
	 */
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * These three are copies of ViewerSettings, taken only in applySettings, so a change there
	 * shows here only after that call.
	 */
	private int textColor;
	private int backgroundColor;
	private boolean wordWrap;
	/**
	 * Lines are separated by '\n'; null yields no lines at all, while an empty string yields one
	 * empty line.
	 */
	private String text;
	/** The text broken into screen lines, made again after the text or the settings change. */
	private Vector lines;
	/** The first line shown, and the sideways scroll in pixels. */
	private int top;
	private int left;
	/**
	 * URL of the last class file that loaded without error; save derives the output file name from
	 * it.
	 */
	private String classUrl;
	/**
	 * Set to null at the start of every load and by clear.
	 */
	private TypeDefinition type;
	/**
	 * Last generated source; save writes it as the .java file.
	 */
	private String source;

	public final void setCommandHandler(CommandHandler handler) {
		this.handler = handler;
		setCommandListener(this);
	}

	/**
	 * Every command added to this screen must be a MenuCommand, or the cast throws.
	 */
	public final void commandAction(Command command, Displayable screen) {
		handler.onCommand((MenuCommand) command);
	}

	/**
	 * Drops the cached lines and goes back to the top-left; it does not repaint by itself.
	 */
	public final void setText(String text) {
		this.text = text;
		lines = null;
		top = left = 0;
	}

	/**
	 * Appends one line and jumps to the end: top becomes the largest int, and paint clamps it to
	 * the last full screen, e.g. 50 lines with 10 fitting gives top 40.
	 */
	public final void log(String line) {
		text = text == null ? line : text + '\n' + line;
		lines = null;
		top = Integer.MAX_VALUE;
		refresh();
	}

	/**
	 * Forgets the loaded type and its source; the shown text, the title and classUrl stay as they
	 * are.
	 */
	public final void clear() {
		type = null;
		source = null;
	}

	public final void refresh() {
		repaint();
	}

	/**
	 * Blocks until pending repaints have been served.
	 */
	public final void waitForRefresh() {
		serviceRepaints();
	}

	/**
	 * The cached lines are dropped because a change of wrapping or colours needs a new layout and
	 * paint.
	 */
	public final void applySettings() {
		textColor = ViewerSettings.textColor;
		backgroundColor = ViewerSettings.backgroundColor;
		wordWrap = ViewerSettings.wordWrap;
		lines = null;
		refresh();
	}

	protected final void paint(Graphics g) {
		// A local copy, so that log or setText on another thread setting the field to null cannot
		// leave this paint without lines.
		Vector lines = this.lines;
		if (lines == null) {
			// Width 0 turns wrapping off, so long lines run past the right edge and are reached by
			// sideways scrolling.
			lines = this.lines = wrap(wordWrap ? getWidth() : 0);
		}
		int lineHeight = font.getHeight();
		// Keeps top between 0 and the first line of the last full screen, which also undoes key
		// presses past either end. Example: 25 lines, a 100-pixel screen and 10-pixel lines give
		// an upper bound of 25 - 10 = 15; with fewer lines than fit, the bound is negative and max
		// makes it 0.
		top = Math.max(0, Math.min(top, lines.size() - getHeight() / lineHeight));
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(textColor);
		g.setFont(font);
		// Draws until the lines or the screen height run out; a row that is only partly visible is
		// still drawn, shifted left by the sideways scroll.
		for (int i = top, y = 0; i < lines.size() && y < getHeight(); i++, y += lineHeight) {
			g.drawString((String) lines.elementAt(i), -left, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// lines are broken at width pixels, unless width is 0
	private Vector wrap(int width) {
		Vector lines = new Vector();
		// Each pass takes one '\n'-separated piece; start <= length lets a text that ends with
		// '\n' still yield a final empty line.
		for (int start = 0, end; text != null && start <= text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// Sums the character widths; once the sum passes the width, the text before character
			// i becomes a line and i starts the next one. Example: width 20 with 6-pixel
			// characters: a, b and c sum to 18, d makes 24, so "abc" is added and d starts the new
			// line with a width of 6. The i > start test keeps a single character that is wider
			// than the screen on a line of its own.
			for (int i = start, lineWidth = 0; i < end; i++) {
				lineWidth += font.charWidth(text.charAt(i));
				if (width > 0 && lineWidth > width && i > start) {
					lines.addElement(text.substring(start, i));
					start = i;
					lineWidth = font.charWidth(text.charAt(i));
				}
			}
			// The rest of the piece, which may be empty.
			lines.addElement(text.substring(start, end));
		}
		return lines;
	}

	/**
	 * UP and DOWN move top by one line without bounds, because paint clamps it; LEFT and RIGHT
	 * scroll a quarter of the screen width only while wrapping is off, and left never drops below
	 * 0.
	 */
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP) {
			top--;
		} else if (action == DOWN) {
			top++;
		} else if (action == LEFT && !wordWrap) {
			left = Math.max(0, left - getWidth() / 4);
		} else if (action == RIGHT && !wordWrap) {
			left += getWidth() / 4;
		}
		repaint();
	}

	/**
	 * A held key repeats the same scroll step.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * Returns the failure instead of throwing it, or null on success. type is cleared first, so a
	 * failed load leaves no type from an earlier class; classUrl and the title change only on
	 * success.
	 */
	public final Throwable loadClassFile(String url) {
		type = null;
		try {
			type = load(Platform.getImplementation().read(url));
			classUrl = url;
			setTitle(type.getName());
			return null;
		} catch (Throwable e) {
			return e;
		}
	}

	/**
	 * Returns the failure, or null; if javaSource throws, neither the source field nor the shown
	 * text change.
	 */
	public final Throwable decompile() {
		try {
			setText(source = javaSource(type));
			return null;
		} catch (Throwable e) {
			return e;
		}
	}

	/** Writes the source, or the class information, beside the class file; returns what to log. */
	final String save(boolean jinfo) {
		// Any Throwable, including one from a missing type or URL, becomes the returned message,
		// so the calling thread does not end with an exception.
		try {
			String content = jinfo ? classInfo(type) : source;
			return "Saved to " + write(classUrl, jinfo ? ".jinfo" : ".java", content);
		} catch (Throwable e) {
			return "Error while saving: " + e;
		}
	}

	static String write(String classUrl, String extension, String content) throws IOException {
		String url = classUrl.substring(0, classUrl.length() - ".class".length()) + extension;
		Platform.getImplementation().write(url, content.getBytes("UTF-8"));
		return url;
	}

	/**
	 * The loader serves the class from the byte array; the name read from those bytes is looked up
	 * in a new MetadataSystem on each call and resolved to a full type definition.
	 */
	static TypeDefinition load(byte[] data) {
		ArrayTypeLoader loader = new ArrayTypeLoader(data);
		return new MetadataSystem(loader).lookupType(loader.getClassNameFromArray()).resolve();
	}

	static String javaSource(TypeDefinition type) {
		DecompilationOptions options = options();
		CompilationUnit unit = Languages.java().decompileTypeToAst(type, options);
		// The nodes are copied out first, because rewrite replaces and removes nodes, which would
		// change the sequence being walked.
		Vector nodes = new Vector();
		for (AstNode node : unit.getDescendants()) {
			nodes.addElement(node);
		}
		for (int i = 0; i < nodes.size(); i++) {
			rewrite((AstNode) nodes.elementAt(i));
		}
		PlainTextOutput output = new PlainTextOutput();
		// The indent comes from the settings, e.g. four spaces or a tab.
		output.setIndentToken(DecompilerOptions.indent);
		unit.acceptVisitor(new JavaOutputVisitor(output, options.getSettings()), null);
		// Procyon always puts else, catch and finally on a new line and while after the brace
		String source = output.toString();
		byte flags = DecompilerOptions.newLineFlags;
		if ((flags & 0x04) != 0) {
			// Bit 0x04 moves while onto its own line under the same indent: "  } while (x);"
			// becomes "  }" and then "  while (x);".
			source = source.replaceAll("(?m)^([ \\t]*)\\} while\\b", "$1}\n$1while");
		}
		String[] keywords = {"else", "catch", "finally"};
		int[] bits = {0x02, 0x08, 0x10};
		// A clear bit 0x02, 0x08 or 0x10 joins its keyword back to the closing brace, e.g. "}\n
		// else" becomes "} else"; \b keeps longer words that only start with the keyword from
		// matching.
		for (int i = 0; i < keywords.length; i++) {
			if ((flags & bits[i]) == 0) {
				source = source.replaceAll("\\}\n[ \\t]*" + keywords[i] + "\\b", "} " + keywords[i]);
			}
		}
		return source;
	}

	/**
	 * Prints the same type with the bytecode language instead of Java, under the same options;
	 * save writes the result as .jinfo.
	 */
	static String classInfo(TypeDefinition type) {
		PlainTextOutput output = new PlainTextOutput();
		Languages.bytecode().decompileType(type, output, options());
		return output.toString();
	}

	private static DecompilationOptions options() {
		DecompilerSettings settings = DecompilerSettings.javaDefaults();
		settings.setShowDebugLineNumbers(DecompilerOptions.printLineNumbers);
		JavaFormattingOptions format = JavaFormattingOptions.createDefault();
		BraceStyle brace = (DecompilerOptions.newLineFlags & 0x01) != 0 ? BraceStyle.NextLine : BraceStyle.EndOfLine;
		format.ClassBraceStyle = format.InterfaceBraceStyle = format.EnumBraceStyle = format.AnnotationBraceStyle = brace;
		format.AnonymousClassBraceStyle = format.MethodBraceStyle = format.ConstructorBraceStyle = brace;
		format.InitializerBlockBraceStyle = format.StatementBraceStyle = brace;
		settings.setJavaFormattingOptions(format);
		DecompilationOptions options = new DecompilationOptions();
		options.setSettings(settings);
		options.setFullDecompilation(true);
		return options;
	}

	// applies the options that Procyon has no setting for
	private static void rewrite(AstNode node) {
		if (node instanceof PrimitiveExpression) {
			PrimitiveExpression literal = (PrimitiveExpression) node;
			// Bit 0x10 of hexPolicy picks the mode. Without it, bit 0x01 turns every int and bit
			// 0x02 every long into hex; with it, bit 0x04 converts values above
			// positiveHexThreshold and bit 0x08 values below negativeHexThreshold, of either type.
			// Example: policy 0x14 with a threshold of 299 turns 300 into 0x12C.
			if (literal.getValue() instanceof Integer || literal.getValue() instanceof Long) {
				boolean isLong = literal.getValue() instanceof Long;
				long value = ((Number) literal.getValue()).longValue();
				byte policy = DecompilerOptions.hexPolicy;
				if ((policy & 0x10) == 0 ? (policy & (isLong ? 0x02 : 0x01)) != 0
						: (policy & 0x04) != 0 && value > DecompilerOptions.positiveHexThreshold
						|| (policy & 0x08) != 0 && value < DecompilerOptions.negativeHexThreshold) {
					// Negative values print as two's complement in their own width: int -300 as
					// 0xFFFFFED4, long -70000 as 0xFFFFFFFFFFFEEE90L.
					literal.setLiteralValue("0x" + (isLong ? Long.toHexString(value).toUpperCase() + "L"
							: Integer.toHexString((int) value).toUpperCase()));
				}
			}
		} else if (node instanceof MemberReferenceExpression && DecompilerOptions.suppressThis) {
			MemberReferenceExpression member = (MemberReferenceExpression) node;
			String name = member.getMemberName();
			// Only a bare this, with no qualifying type, is dropped. The target of a method call
			// always loses it; a field access loses it only when no parameter, local or catch
			// variable of the enclosing declaration has the same name, so "this.count = count"
			// keeps its this.
			if (member.getTarget() instanceof ThisReferenceExpression
					&& ((ThisReferenceExpression) member.getTarget()).getTarget().isNull()
					&& (member.getParent() instanceof InvocationExpression
						&& ((InvocationExpression) member.getParent()).getTarget() == member || !isLocal(member, name))) {
				member.replaceWith(new IdentifierExpression(name));
			}
		} else if (node instanceof Comment && !DecompilerOptions.printBytecodeOnError
				&& ((Comment) node).getContent().equals(" Original Bytecode:")) {
			for (AstNode next; node instanceof Comment; node = next) {
				next = node.getNextSibling();
				node.remove();
			}
		} else if (node instanceof Identifier && DecompilerOptions.deobfuscate) {
			Identifier identifier = (Identifier) node;
			// A name that SourceVersion rejects, such as a keyword, gets a leading '_', and each
			// character that cannot be part of a Java identifier becomes '_' plus its decimal
			// code: "while" becomes "_while", "a-b" becomes "_a_45b".
			if (!SourceVersion.isName(identifier.getName())) {
				StringBuffer name = new StringBuffer("_");
				for (int i = 0; i < identifier.getName().length(); i++) {
					char c = identifier.getName().charAt(i);
					if (Character.isJavaIdentifierPart(c)) {
						name.append(c);
					} else {
						name.append('_').append((int) c);
					}
				}
				identifier.setName(name.toString());
			}
		}
	}

	// whether a parameter or local of the enclosing method has this name
	private static boolean isLocal(AstNode node, String name) {
		// The node must lie inside an EntityDeclaration, or next throws; every descendant of that
		// declaration is searched, not only the names in scope at the node.
		EntityDeclaration method = node.getAncestors(EntityDeclaration.class).iterator().next();
		for (AstNode declaration : method.getDescendants()) {
			if (declaration instanceof ParameterDeclaration && name.equals(((ParameterDeclaration) declaration).getName())
					|| declaration instanceof VariableInitializer && name.equals(((VariableInitializer) declaration).getName())
					|| declaration instanceof CatchClause && name.equals(((CatchClause) declaration).getVariableName())) {
				return true;
			}
		}
		return false;
	}
}
