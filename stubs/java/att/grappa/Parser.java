/*
 * Stand-in for the graph package that GraphView draws with: a small reader of Graphviz DOT text
 * (graph or digraph; node, edge and graph defaults; node statements; edge chains; subgraphs,
 * whose statements go into the same graph). A syntax error throws.
 */
package att.grappa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

public class Parser {
    InputStream in;
    PrintStream errors;
    Graph graph;
    String text;
    int at;
    String token;		/* null at the end */
    boolean quoted;
    Hashtable nodedefaults, edgedefaults;

    public Parser(InputStream in, PrintStream errors, Graph graph) {
	this.in = in;
	this.errors = errors;
	this.graph = graph;
    }

    public void parse() throws Exception {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
	text = b.toString("ISO-8859-1");
	at = 0;
	nodedefaults = new Hashtable();
	edgedefaults = new Hashtable();
	next();
	if (is("strict")) next();
	if (!is("graph") && !is("digraph")) error("graph or digraph expected");
	next();
	if (!is("{")) id();
	body();
	if (token != null) error("text after the graph");
    }

    void body() throws Exception {
	if (!is("{")) error("{ expected");
	next();
	while (!is("}")) {
	    if (token == null) error("} expected");
	    statement();
	    if (is(";")) next();
	}
	next();
    }

    void statement() throws Exception {
	if (is("graph") || is("node") || is("edge")) {
	    String kind = token;
	    next();
	    // Attributes given after the graph keyword are read and then dropped in this stub;
	    // Grappa's parser sets them on the graph.
	    Hashtable attrs = attributes();
	    if (kind.equals("node")) nodedefaults.putAll(attrs);
	    else if (kind.equals("edge")) edgedefaults.putAll(attrs);
	    return;
	}
	if (is("subgraph") || is("{")) {
	    if (is("subgraph")) {
		next();
		if (!is("{")) id();
	    }
	    Hashtable n = (Hashtable)nodedefaults.clone(), e = (Hashtable)edgedefaults.clone();
	    body();
	    nodedefaults = n;
	    edgedefaults = e;
	    return;
	}
	String id = id();
	// A graph-level name = value statement is parsed and dropped here, where Grappa's parser sets
	// it as an attribute of the graph.
	if (is("=")) {
	    next();
	    id();
	    return;
	}
	port();
	Vector chain = new Vector();
	chain.addElement(graph.node(id, nodedefaults));
	while (is("->") || is("--")) {
	    next();
	    chain.addElement(graph.node(id(), nodedefaults));
	    port();
	}
	Hashtable attrs = attributes();
	if (chain.size() == 1) ((Element)chain.elementAt(0)).attributes.putAll(attrs);
	for (int i = 0; i + 1 < chain.size(); i++) {
	    Element tail = (Element)chain.elementAt(i), head = (Element)chain.elementAt(i + 1);
	    Element edge = new Element(tail.name + "->" + head.name, edgedefaults);
	    edge.attributes.putAll(attrs);
	    edge.tail = tail;
	    edge.head = head;
	    graph.edges.addElement(edge);
	}
    }

    void port() throws Exception {
	while (is(":")) {
	    next();
	    id();
	}
    }

    Hashtable attributes() throws Exception {
	Hashtable attrs = new Hashtable();
	while (is("[")) {
	    next();
	    while (!is("]")) {
		String key = id(), value = "true";
		if (is("=")) {
		    next();
		    value = id();
		}
		attrs.put(key, value);
		if (is(",") || is(";")) next();
	    }
	    next();
	}
	return attrs;
    }

    boolean is(String s) {
	return !quoted && s.equals(token);
    }

    String id() throws Exception {
	if (token == null || (!quoted && "{}[]=;,:->--".indexOf(token) >= 0)) error("name expected");
	String id = token;
	next();
	return id;
    }

    void error(String message) throws Exception {
	errors.println("graph syntax error: " + message + " at character " + at);
	throw new Exception(message);
    }

    void next() throws Exception {
	int len = text.length();
	quoted = false;
	while (at < len) {
	    char c = text.charAt(at);
	    if (Character.isWhitespace(c)) at++;
	    else if (text.startsWith("//", at) || (c == '#' && (at == 0 || text.charAt(at - 1) == '\n'))) {
		while (at < len && text.charAt(at) != '\n') at++;
	    } else if (text.startsWith("/*", at)) {
		int end = text.indexOf("*/", at + 2);
		if (end < 0) error("unclosed comment");
		at = end + 2;
	    } else break;
	}
	token = null;
	if (at >= len) return;
	char c = text.charAt(at);
	if (c == '"') {
	    StringBuffer s = new StringBuffer();
	    for (at++; at < len && (c = text.charAt(at)) != '"'; at++) {
		if (c == '\\' && at + 1 < len && text.charAt(at + 1) == '"') c = text.charAt(++at);
		else if (c == '\\' && at + 1 < len && text.charAt(at + 1) == '\n') {
		    at++;
		    continue;
		}
		s.append(c);
	    }
	    if (at++ >= len) error("unclosed string");
	    token = s.toString();
	    quoted = true;
	} else if (text.startsWith("->", at) || text.startsWith("--", at)) {
	    token = text.substring(at, at += 2);
	} else if ("{}[]=;,:".indexOf(c) >= 0) {
	    token = text.substring(at, ++at);
	} else {
	    int start = at;
	    while (at < len && (Character.isLetterOrDigit(c = text.charAt(at)) || c == '_' || c == '.' || c > 127 ||
				(c == '-' && !text.startsWith("->", at) && !text.startsWith("--", at)))) at++;
	    if (at == start) error("unexpected " + c);
	    token = text.substring(start, at);
	}
    }
}
