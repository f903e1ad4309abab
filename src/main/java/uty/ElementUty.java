/*
 * Filters the HTML elements of a Jericho segment by tag name and attribute; getelement takes the
 * first match of getallelements and containelement tests it for null.
 */
package uty;

import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Segment;

/** ricerca degli elementi html per nome e attributo; valore null = basta che l'attributo ci sia */
public class ElementUty
{
	public static List<Element> getallelements(Segment s, String nome, String attributo, String valore)
	{
		List<Element> ritorno = new ArrayList<Element>();
		for (Element e : s.getAllElements(nome))
		{
			String av = e.getAttributeValue(attributo);
			// Elements without the attribute are always skipped; only the attribute value is
			// trimmed, so valore must already be trimmed to match.
			if (av != null && (valore == null || av.trim().equals(valore))) ritorno.add(e);
		}
		return ritorno;
	}

	public static Element getelement(Segment s, String nome, String attributo, String valore)
	{
		List<Element> elementi = getallelements(s, nome, attributo, valore);
		return elementi.isEmpty() ? null : elementi.get(0);
	}

	public static boolean containelement(Segment s, String nome, String attributo, String valore)
	{
		return getelement(s, nome, attributo, valore) != null;
	}
}
