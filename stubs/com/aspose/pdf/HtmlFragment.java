/*
 * Stand-in for com.aspose.pdf.HtmlFragment of the Aspose PDF library (not served by any package
 * registry): a piece of simple HTML laid out as text. Each h1 to h6, p, div or br starts a block;
 * headings are drawn bold and larger; "text-align:center" or "text-align:right" in a block's style
 * aligns it; other tags are dropped and the basic entities decoded.
 */
package com.aspose.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class HtmlFragment extends BaseParagraph {

    private static final Pattern BLOCK = Pattern.compile(
            "<(h[1-6]|p|div)(\\s[^>]*)?>(.*?)(</\\1\\s*>|(?=<(?:h[1-6]|p|div)[\\s>])|\\z)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ALIGN = Pattern.compile("text-align\\s*:\\s*(left|center|right)",
            Pattern.CASE_INSENSITIVE);

    private final String html;

    public HtmlFragment(String html) {
        this.html = html;
    }

    private static final class Block {
        String text;
        PDFont font;
        float size;
        String align;
    }

    private List<Block> parse() {
        List<Block> blocks = new ArrayList<Block>();
        String source = html == null ? "" : html.replaceAll("(?i)<br\\s*/?>", "\n");
        Matcher m = BLOCK.matcher(source);
        int end = 0;
        while (m.find()) {
            addLoose(blocks, source.substring(end, m.start()));
            Block b = new Block();
            String tag = m.group(1).toLowerCase();
            if (tag.startsWith("h")) {
                int level = tag.charAt(1) - '0';
                b.font = PDType1Font.HELVETICA_BOLD;
                b.size = Math.max(12f, 26f - 3f * (level - 1));
            } else {
                b.font = PDType1Font.HELVETICA;
                b.size = 12f;
            }
            Matcher a = ALIGN.matcher(m.group(2) == null ? "" : m.group(2));
            b.align = a.find() ? a.group(1).toLowerCase() : "left";
            b.text = toText(m.group(3));
            blocks.add(b);
            end = m.end();
        }
        addLoose(blocks, source.substring(end));
        return blocks;
    }

    private static void addLoose(List<Block> blocks, String html) {
        String text = toText(html);
        if (text.trim().length() > 0) {
            Block b = new Block();
            b.text = text;
            b.font = PDType1Font.HELVETICA;
            b.size = 12f;
            b.align = "left";
            blocks.add(b);
        }
    }

    /**
     * Only these six entities are decoded; any other named or numeric entity stays in the text as
     * written, whereas Aspose's HtmlFragment decodes HTML entities generally.
     */
    private static String toText(String html) {
        String text = html.replaceAll("(?s)<[^>]*>", "");
        text = text.replaceAll("[ \\t\\r\\f]*\\n[ \\t\\r\\f]*", "\n").replaceAll("[ \\t\\r\\f]+", " ").trim();
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    @Override
    void layout(PdfPageWriter writer) throws IOException {
        MarginInfo m = getMargin();
        writer.moveDown((float) m.getTop());
        float left = writer.getLeft() + (float) m.getLeft();
        float width = writer.getRight() - (float) m.getRight() - left;
        for (Block b : parse()) {
            float lineHeight = b.size * 1.3f;
            for (String line : PdfText.wrap(b.font, b.size, b.text, width)) {
                if (!writer.fits(lineHeight)) {
                    writer.newPage();
                }
                float lineWidth = PdfText.width(b.font, b.size, line);
                float x = left;
                if ("center".equals(b.align)) {
                    x = left + (width - lineWidth) / 2;
                } else if ("right".equals(b.align)) {
                    x = left + width - lineWidth;
                }
                writer.getStream().setNonStrokingColor(java.awt.Color.BLACK);
                PdfText.draw(writer.getStream(), b.font, b.size, x, writer.getY() - b.size, line);
                writer.moveDown(lineHeight);
            }
            writer.moveDown(b.size * 0.5f);
        }
        writer.moveDown((float) m.getBottom());
    }
}
