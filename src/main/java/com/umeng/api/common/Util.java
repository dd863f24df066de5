/*
 * Static helpers whose only fields are three compiled patterns, which are immutable and shared by
 * every call. Resource lookups go through reflection on the host app's R classes, so callers need
 * only a resource name and no compile-time id. FilterHtml turns edit-box HTML into plain text, and
 * countContentLength reuses it so that HTML is counted as the same text. parseMap fills templates,
 * and decUpdateReturn maps the server's result word to a status.
 */
package com.umeng.api.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.umeng.api.sns.UMSnsService;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and the posts: resources looked up by name, the sign-in URL,
 * templates, the server's result words and the edit box's HTML.
 */
public class Util {

	/**
	 * Matches a pair of braces with no brace inside them. Group 1 is the key, which may be empty,
	 * so "{a{b}}" yields only the key "b".
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]*)\\}");
	/**
	 * Group 1 is the src attribute exactly as Html.toHtml writes it, such as the drawable id that
	 * an emoticon grid item inserts. Extra attributes or different spacing would not match.
	 */
	private static final Pattern EMOTICON = Pattern.compile("<img src=\"([^\"]*)\">");
	/**
	 * Group 2 holds the digits of a decimal numeric reference. Hex references such as "&#x41;" and
	 * other named entities are not matched and stay as text.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#(\\d+)|lt|gt|amp|quot|nbsp);");

	/**
	 * The id of resource name of the given kind ("layout", "id", "string", "drawable", "style"),
	 * read from the app's R class; 0 when there is none.
	 */
	public static int getIdByReflection(Context c, String type, String name) {
		try {
			// Nested classes are named Outer$Inner, so "R$string" reaches R.string in the package
			// that getPackageName() returns. An R class in any other package is not found.
			Class<?> r = Class.forName(c.getPackageName() + ".R$" + type);
			// The field is static, so the instance argument is null.
			return r.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e("UMengShare", "resource not found: " + type + "/" + name);
			// 0 is never a valid resource id, so callers can test for it.
			return 0;
		}
	}

	/**
	 * The text of the string resource name.
	 */
	public static String getResourceString(Context c, String name) {
		// An unknown name reaches getString as id 0, and Resources.getString then throws
		// NotFoundException, so the name must exist.
		return c.getResources().getString(getIdByReflection(c, "string", name));
	}

	/**
	 * The query parameters of url, decoded.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		for (String key : uri.getQueryParameterNames()) {
			// getQueryParameter returns the decoded first value, so "?a=1&a=2" keeps a="1". A URL
			// without a query gives an empty bundle.
			values.putString(key, uri.getQueryParameter(key));
		}
		return values;
	}

	/**
	 * The template with each {key} replaced by map's value for it; unknown keys stay as they are.
	 */
	public static String parseMap(Map<String, String> map, String template) {
		// If either argument is null, the template comes back unchanged, which is null when the
		// template itself was null.
		if (map == null || template == null) {
			return template;
		}
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value = map.get(m.group(1));
			// quoteReplacement keeps any "$" and "\" in a value literal. An unknown key puts the
			// whole match back, so with the map {app=读书} the template "{app} {who}" becomes "读书
			// {who}".
			m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		// Copies the text that follows the last placeholder.
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * The server's result word as a status; anything unknown means the network failed.
	 */
	public static UMSnsService.RETURN_STATUS decUpdateReturn(String ret) {
		// Calling equals on the constant means a null ret also falls through to the default below.
		if ("updated".equals(ret)) {
			return UMSnsService.RETURN_STATUS.UPDATED;
		} else if ("repeated".equals(ret)) {
			return UMSnsService.RETURN_STATUS.REPEATED;
		} else if ("to_large".equals(ret)) {
			return UMSnsService.RETURN_STATUS.FILE_TO_LARGE;
		} else if ("send_time_extends_limit".equals(ret)) {
			return UMSnsService.RETURN_STATUS.SEND_TIME_EXTENDS_LIMIT;
		}
		// Reached for null, an empty word and any word not listed above.
		return UMSnsService.RETURN_STATUS.NETWORK_UNAVAILABLE;
	}

	/**
	 * The plain status from Html.toHtml of the edit box: emoticon images become the platform's
	 * emoticon text (ImageAdapter.hashmap), line breaks stay, other markup goes and character
	 * entities are decoded. Html.toHtml writes every line break of the text as a tag, so the
	 * newlines that it adds after its tags are dropped.
	 */
	public static String FilterHtml(String html) {
		Matcher m = EMOTICON.matcher(html.replace("\n", ""));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String expression = ImageAdapter.hashmap.get(m.group(1));
			// A src missing from ImageAdapter.hashmap removes the image completely instead of
			// leaving tag text behind.
			m.appendReplacement(out, Matcher.quoteReplacement(expression != null ? expression : ""));
		}
		m.appendTail(out);
		// Each paragraph boundary becomes a blank line and each <br> one newline, and only then
		// are the remaining tags stripped. For example, "<p dir=\"ltr\">a<br>b</p>" gives "a\nb".
		String text = out.toString().replaceAll("</p><p[^>]*>", "\n\n").replace("<br>", "\n")
				.replaceAll("<[^>]*>", "");

		// Entities are decoded only after the tags are gone, so a decoded "&lt;b&gt;" stays as the
		// literal text "<b>" instead of being stripped as a tag.
		m = ENTITY.matcher(text);
		out = new StringBuffer();
		while (m.find()) {
			String entity = m.group(1);
			String c;
			if (m.group(2) != null) {
				// Character.toChars turns a code point above U+FFFF into a surrogate pair, so
				// "&#128512;" becomes two chars.
				c = new String(Character.toChars(Integer.parseInt(m.group(2))));
			} else if (entity.equals("lt")) {
				c = "<";
			} else if (entity.equals("gt")) {
				c = ">";
			} else if (entity.equals("amp")) {
				c = "&";
			} else if (entity.equals("quot")) {
				c = "\"";
			} else {
				// Only nbsp reaches this branch, and it becomes a plain space.
				c = " ";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * The number of characters a reader sees, Chinese and English alike; HTML from Html.toHtml
	 * is counted as the text that FilterHtml makes of it.
	 */
	public static int countContentLength(String content) {
		// Only text shaped like Html.toHtml output (starting "<p" and ending with "</p>" and a
		// newline) is filtered. Any other text, including text that merely contains tags, is
		// counted raw.
		if (content.startsWith("<p") && content.endsWith("</p>\n")) {
			content = FilterHtml(content);
		}
		// Code points are counted, not chars, so a character outside the BMP counts once. "好"
		// counts 1, and an emoticon counts the length of its text.
		return content.codePointCount(0, content.length());
	}
}
