/*
 * Turns a jsoup element from a search results page into a list of SearchItems, each with a link,
 * title, description and image URL. parseSearchResults first reads touchable primary anchors and,
 * when there are none or reading them throws, falls back to getFilteredSearchList, which reads
 * presentation tables instead. Every item is created with isMore set to false. The finished list
 * is stored through PreferencesUtility.saveSearchList before it is returned.
 */
package com.peldevia.makilite.utils;

import android.content.Context;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class SearchHelper {

    /**
     * Returns the parsed items and also saves them, so callers get the same list that
     * PreferencesUtility stores. Any exception from the primary parse sends control to the table
     * parser.
     */
    static ArrayList<SearchItems> parseSearchResults(Context context, Element root) {
        ArrayList<SearchItems> resultsList = new ArrayList<>();
        try {
            Elements anchors = root.select("a.touchable.primary");
            if (anchors != null && !anchors.isEmpty()) {
                for (Element anchor : anchors) {
                    SearchItems searchItems = new SearchItems();
                    String link = anchor.attr("href");
                    if (link != null && !link.isEmpty()) {
                        searchItems.setLink(link);
                    }
                    // If an anchor has no content div, first() returns null and the chained select
                    // throws. The catch below then runs the table parser, which appends to the
                    // items already built.
                    Element title = anchor.select("div[class*=\"content\"]").first().select("[class*=\"title\"]").first();
                    if (title != null && title.text() != null && !title.text().isEmpty()) {
                        searchItems.setTitle(title.text());
                    }
                    Element desc = anchor.select("div[class*=\"content\"]").first().select("[class*=\"subtitle\"]").first();
                    if (desc != null && desc.text() != null && !desc.text().isEmpty()) {
                        String fullText = desc.text();
                        // Empties descendants styled display: none in a copy, so the same words
                        // in the visible part stay. A descendant whose text equals the whole
                        // description is skipped so the description is not emptied. For example,
                        // "Student Hidden" with a hidden span holding "Hidden" becomes "Student".
                        Element shown = desc.clone();
                        for (Element descendant : shown.getAllElements()) {
                            // A descendant is emptied only when its style text contains exactly
                            // "display: none;" with the space and semicolon, so "display:none"
                            // does not match and stays visible.
                            if (descendant.attr("style") != null && !descendant.attr("style").isEmpty() && !fullText.equals(descendant.text()) && descendant.attr("style").contains("display: none;")) {
                                descendant.text("");
                            }
                        }
                        searchItems.setDescription(shown.text().trim());
                    }
                    // The image URL comes from the inline style of an i element with role img.
                    // ThemeUtils.processImageUrlFromStyleString extracts it, and it is set only if
                    // that result is non-empty.
                    Element img = anchor.select("i[role*=\"img\"]").first();
                    if (img != null) {
                        String href = img.attr("style");
                        if (href != null && !href.isEmpty()) {
                            href = ThemeUtils.processImageUrlFromStyleString(href);
                            if (href != null && !href.isEmpty()) {
                                searchItems.setImageUrl(href);
                            }
                        }
                    }
                    searchItems.setIsMore(false);
                    resultsList.add(searchItems);
                }
            } else {
                // A list of its own, so the fallback below does not add these items a second time.
                resultsList = getFilteredSearchList(new ArrayList<>(), root);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the fallback is swallowed, so the method still saves and returns
            // whatever was collected.
            try {
                resultsList = getFilteredSearchList(resultsList, root);
            } catch (Exception ignored) {}
        }

        // The list is saved even when it is empty, so the stored results always match the last
        // parse.
        PreferencesUtility.saveSearchList(context, resultsList);
        return resultsList;
    }

    /**
     * Appends one item per presentation table to the given list and returns that same list. Link
     * and image come from the table's first anchor, while title and description come from the
     * first anchor that has text.
     */
    private static ArrayList<SearchItems> getFilteredSearchList(ArrayList<SearchItems> resultsList, Element root) {
        Elements tables = root.select("table[role*=\"presentation\"]");
        if (tables != null && !tables.isEmpty()) {
            for (Element table : tables) {
                // Skips a table only when its first anchor's href contains "/join/". A table with
                // no anchor is still added, as an item with no fields set.
                if (table.select("a").first() == null || table.select("a").first().attr("href") == null || table.select("a").first().attr("href").isEmpty() || !table.select("a").first().attr("href").contains("/join/")) {
                    SearchItems searchItems = new SearchItems();
                    Element first = table.select("a").first();
                    if (first != null) {
                        String link = first.attr("href");
                        if (link != null && !link.isEmpty()) {
                            searchItems.setLink(link);
                        }
                        // Elements.attr returns the src of the first img that has one, so a table
                        // with several images keeps the first.
                        if (first.select("img") != null && first.select("img").attr("src") != null && !first.select("img").attr("src").isEmpty()) {
                            searchItems.setImageUrl(first.select("img").attr("src"));
                        }
                    }
                    // The first anchor with text can differ from the first anchor, which often
                    // wraps only an image.
                    Element textLink = null;
                    Elements links = table.select("a");
                    for (Element a : links) {
                        if (a.text() != null && !a.text().isEmpty()) {
                            textLink = a;
                            break;
                        }
                    }
                    if (textLink != null) {
                        // An anchor with text but no child elements gets no title.
                        if (textLink.children().first() != null && textLink.children().first().text() != null && !textLink.children().first().text().isEmpty()) {
                            searchItems.setTitle(textLink.children().first().text());
                        }
                        Elements descs = textLink.children();
                        Elements toRemoveDescs = new Elements();
                        if (descs != null && !descs.isEmpty()) {
                            for (Element desc : descs) {
                                if (desc.text() == null || desc.text().isEmpty()) {
                                    toRemoveDescs.add(desc);
                                }
                            }
                            // The title is the first child and the description is the last
                            // non-empty child. With a single child both hold the same text, and
                            // with no non-empty child there is no description.
                            descs.removeAll(toRemoveDescs);
                            if (!descs.isEmpty()) {
                                searchItems.setDescription(descs.last().text().trim());
                            }
                        }
                    }
                    searchItems.setIsMore(false);
                    resultsList.add(searchItems);
                }
            }
        }
        return resultsList;
    }
}
