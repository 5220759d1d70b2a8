package com.ec.eccore.controller;

import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.UserEventImpl;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.IRequestTransformer;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.frmw.pf.screenlet.graph.model.ejb.ChartData;
import com.ec.frmw.pf.screenlet.graph.model.ejb.GraphRenderer;
import com.ec.frmw.pf.screenlet.graph.model.ejb.GraphRendererFactory;
import com.ec.frmw.pf.screenlet.graph.model.ejb.GraphStackedBarRenderer;
import com.ec.frmw.pf.screenlet.graph.model.ejb.GraphStackedBarRendererFactory;
import com.ec.frmw.pf.screenlet.graph.model.ejb.GraphUtil;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Example host standing in for the framework's front controller: runs one component from the command line, the way
 * the framework called it, and prints what it answers. Modes: transform, model, action, xslt and img.
 */
public class FrontController {

    public static void main(String[] argv) {
        try {
            System.out.println(run(argv));
        } catch (Exception e) {
            System.err.println("Error: " + e);
            System.exit(1);
        }
    }

    /** Runs one mode; name=value words are the args map, the request parameters and the event attributes. */
    public static String run(String... argv) throws Exception {
        List<String> files = new ArrayList<String>();
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 1; i < argv.length; i++) {
            int eq = argv[i].indexOf('=');
            if (eq > 0) {
                params.put(argv[i].substring(0, eq), argv[i].substring(eq + 1));
            } else {
                files.add(argv[i]);
            }
        }
        if (argv.length == 0 || files.isEmpty()) {
            throw new IllegalArgumentException("usage: transform|model|action|xslt|img <class or file> <file>... [name=value ...]");
        }
        String mode = argv[0];
        String target = files.get(0);
        Document doc = files.size() > 1 ? read(files.get(1)) : null;
        String viewId = params.getOrDefault("viewId", target);
        ViewEventImpl event = new ViewEventImpl(viewId, doc, params);
        for (Map.Entry<String, String> p : params.entrySet()) {
            event.setAttribute(p.getKey(), p.getValue());
        }
        if (mode.equals("transform")) {
            Object t = Class.forName(target).getDeclaredConstructor().newInstance();
            if (t instanceof IDocumentToStringTransformer) {
                return ((IDocumentToStringTransformer) t).transformToString(doc, params, event);
            }
            if (t instanceof IDocumentTransformer) {
                return XMLFormatHelper.toXml(((IDocumentTransformer) t).transform(doc, params, event));
            }
            return XMLFormatHelper.toXml(((IRequestTransformer) t).transform(doc, params));
        }
        if (mode.equals("model")) {
            AbstractWebModel model = (AbstractWebModel) Class.forName(target).getDeclaredConstructor().newInstance();
            Document config = read(files.get(1));
            model.setConfiguration(config.getRootElement());
            model.init(new ViewEventImpl(viewId, config, params));
            return model.toXml();
        }
        if (mode.equals("action")) {
            BusinessAction action = (BusinessAction) Class.forName(target).getDeclaredConstructor().newInstance();
            action.init(new UserEventImpl(doc, params, target));
            UserEventResponse response = (UserEventResponse) action.execute(null);
            return response.getStatusCode() + " " + response.getText() + "\n" + XMLFormatHelper.toXml(doc);
        }
        if (mode.equals("xslt")) {
            Transformer transformer = new com.icl.saxon.TransformerFactoryImpl().newTransformer(new StreamSource(new File(target)));
            transformer.setParameter("viewEvent", event);
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new File(files.get(1))), new StreamResult(out));
            return out.toString();
        }
        if (mode.equals("img")) {
            ChartData chartData = new ChartData();
            GraphUtil.readXmlConfig(chartData, read(target));
            List<Document> data = new ArrayList<Document>();
            for (String file : files.subList(1, files.size())) {
                data.add(read(file));
            }
            GraphUtil.readFromDataDocs(chartData, data);
            if (params.containsKey("markers")) {
                GraphUtil.readFromMarkerDoc(chartData, read(params.get("markers")));
            }
            GraphUtil.applyJspConfig(chartData, event);
            GraphUtil.validateChart(chartData);
            String out = params.getOrDefault("out", "chart.png");
            if ("true".equals(params.get("stacked"))) {
                GraphStackedBarRenderer renderer = GraphStackedBarRendererFactory.getGraphStackedBarRenderer(chartData);
                renderer.initialize(chartData);
                renderer.saveToFile(out, "png");
            } else {
                GraphRenderer renderer = GraphRendererFactory.getGraphRenderer(chartData);
                renderer.initialize(chartData);
                renderer.saveToFile(out, "png");
            }
            return "Wrote " + out;
        }
        throw new IllegalArgumentException("unknown mode " + mode);
    }

    private static Document read(String file) throws Exception {
        return new SAXReader().read(new File(file));
    }
}
