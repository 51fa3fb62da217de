// Stand-in for the host framework: the start; runs one command on a request file and prints the resulting Detail.
package com.torravio.processor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.security.SecurityCommand;
import com.torravio.security.SecurityCommandNG;

/**
 * {@code java com.torravio.processor.CommandRunner <command> <request.xml> [parameter]}.
 * The command is a class name, fully qualified or relative to com.torravio.security.
 */
public final class CommandRunner {

    private static final String DEFAULT_PACKAGE = "com.torravio.security.";

    private CommandRunner() {
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Uso: CommandRunner <comando> <peticion.xml> [parametro]");
            System.exit(2);
        }
        int rc = run(args[0], args[1], args.length > 2 ? args[2] : null, System.out);
        System.exit(rc);
    }

    /**
     * Runs the command on the request file in one transaction and prints the resulting Detail, with
     * its response, to out. It commits on success and on TorravioCommitableException, and rolls
     * back on any other error. Before returning it waits for the non-daemon threads the command
     * started. Returns 0 on success, 1 on an error (a TorravioCommitableException included).
     */
    public static int run(String command, String requestXml, String parameter, PrintStream out) {
        Element root;
        Detail detail;
        try (InputStream in = new FileInputStream(requestXml)) {
            root = readXml(in);
            detail = toDetail(root);
        } catch (Exception e) {
            System.err.println("No se pudo leer la peticion " + requestXml + ": " + e);
            return 1;
        }
        boolean reverse = "1".equals(root.getAttribute("reverse"));
        HbSession hbSession;
        try {
            hbSession = HbSession.getInstance();
        } catch (RuntimeException e) {
            TorravioLogger.getLogger().error("No se pudo iniciar la base de datos", e);
            return 1;
        }

        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Detail result = detail;
        int rc;
        Helper.setSession(hbSession.openSession());
        try {
            Helper.beginTransaction();
            RequestData.setOrigin(detail.cloneMe());
            result = execute(command, parameter, detail, reverse);
            Helper.commitTransaction();
            if (result.getResponse() == null) {
                result.setResponse(new GeneralResponse("0"));
            }
            rc = 0;
        } catch (TorravioCommitableException e) {
            TorravioLogger.getLogger().warn(e.getCode() + " " + e.getMessage());
            try {
                Helper.commitTransaction();
                result.setResponse(new ExceptionHandler(e, detail.getLanguage()).manage());
            } catch (Throwable ce) {
                TorravioLogger.getLogger().error("Error al confirmar la transaccion", ce);
                Helper.rollbackTransaction();
                result.setResponse(new ExceptionHandler(ce, detail.getLanguage()).manage());
            }
            rc = 1;
        } catch (Throwable e) {
            if (e instanceof TorravioException) {
                TorravioLogger.getLogger().warn(((TorravioException) e).getCode() + " " + e.getMessage());
            } else {
                TorravioLogger.getLogger().error("Error al ejecutar " + command, e);
            }
            Helper.rollbackTransaction();
            result.setResponse(new ExceptionHandler(e, detail.getLanguage()).manage());
            rc = 1;
        } finally {
            Helper.closeSession();
            RequestData.setOrigin(null);
        }
        out.println(toXml(result));
        out.flush();
        joinNewThreads(before);
        return rc;
    }

    /** Reads a request in the XML format of DESIGN.md. */
    public static Detail parse(InputStream in) {
        try {
            return toDetail(readXml(in));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Peticion no valida", e);
        }
    }

    /** The Detail in the request format, with its response. */
    public static String toXml(Detail detail) {
        return detail.toErrorXml();
    }

    /** Creates the command and calls it as the host does; returns the resulting Detail. */
    private static Detail execute(String command, String parameter, Detail detail, boolean reverse) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(command);
        } catch (ClassNotFoundException e) {
            type = Class.forName(DEFAULT_PACKAGE + command);
        }
        Object instance;
        try {
            instance = type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        Detail result;
        if (instance instanceof SecurityCommand) {
            SecurityCommand securityCommand = (SecurityCommand) instance;
            securityCommand.setParameter(parameter);
            result = securityCommand.execute(detail);
        } else if (instance instanceof SecurityCommandNG) {
            SecurityCommandNG securityCommand = (SecurityCommandNG) instance;
            securityCommand.setParameter(parameter);
            inject(instance, detail);
            securityCommand.execute();
            result = detail;
        } else if (instance instanceof MaintenanceCommand) {
            MaintenanceCommand maintenanceCommand = (MaintenanceCommand) instance;
            maintenanceCommand.setParameter(parameter);
            result = reverse ? maintenanceCommand.executeReverse(detail) : maintenanceCommand.executeNormal(detail);
        } else if (instance instanceof QueryCommand) {
            QueryCommand queryCommand = (QueryCommand) instance;
            queryCommand.setParameter(parameter);
            result = queryCommand.execute(detail);
        } else if (instance instanceof AbstractCommand) {
            AbstractCommand abstractCommand = (AbstractCommand) instance;
            abstractCommand.setParameter(parameter);
            result = abstractCommand.executeCommand(detail);
        } else {
            throw new IllegalArgumentException("Tipo de comando no soportado: " + type.getName());
        }
        return result == null ? detail : result;
    }

    /** Puts the Detail into every field marked @In, in the class and its superclasses. */
    private static void inject(Object command, Detail detail) throws IllegalAccessException {
        for (Class<?> c = command.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(In.class)) {
                    field.setAccessible(true);
                    field.set(command, detail);
                }
            }
        }
    }

    /** Waits for the live non-daemon threads that did not exist before, and for those they start. */
    private static void joinNewThreads(Set<Thread> before) {
        boolean joined = true;
        while (joined) {
            joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread != Thread.currentThread() && !thread.isDaemon() && thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    joined = true;
                }
            }
        }
    }

    private static Element readXml(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        if (!"detail".equals(root.getTagName())) {
            throw new IllegalArgumentException("La peticion debe empezar con <detail>");
        }
        return root;
    }

    private static Detail toDetail(Element root) {
        Detail detail = new Detail();
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (!"reverse".equals(attribute.getName())) {
                setHeader(detail, attribute.getName(), attribute.getValue());
            }
        }
        for (Element child : children(root)) {
            if ("field".equals(child.getTagName())) {
                detail.addField(toField(child, null));
            } else if ("table".equals(child.getTagName())) {
                detail.addTable(toTable(child));
            } else if ("response".equals(child.getTagName())) {
                detail.setResponse(new GeneralResponse(value(child, "code"), value(child, "message")));
            } else {
                throw new IllegalArgumentException("Elemento desconocido en <detail>: " + child.getTagName());
            }
        }
        return detail;
    }

    /** Sets the header property through the setter of that name (case-insensitive), converting the text. */
    private static void setHeader(Detail detail, String name, String text) {
        for (Method method : Detail.class.getMethods()) {
            if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + name)) {
                try {
                    method.invoke(detail, BeanManager.convertObject(text, method.getParameterTypes()[0]));
                    return;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalArgumentException("Valor no valido para " + name + ": " + text, e);
                }
            }
        }
        throw new IllegalArgumentException("Atributo desconocido en <detail>: " + name);
    }

    private static Table toTable(Element element) {
        String name = value(element, "name");
        String alias = element.hasAttribute("alias") ? value(element, "alias") : name;
        Table table = new Table(name, alias);
        if (element.hasAttribute("page")) {
            table.setPageNumber(Integer.valueOf(value(element, "page").trim()));
        }
        if (element.hasAttribute("requested")) {
            table.setRequestedRecords(Integer.valueOf(value(element, "requested").trim()));
        }
        table.setHasMorePages(value(element, "hasMorePages"));
        table.setSpecial("1".equals(value(element, "special")));
        for (Element child : children(element)) {
            if ("criterion".equals(child.getTagName())) {
                Criterion criterion = new Criterion(alias, value(child, "name"), value(child, "value"));
                criterion.setCondition(value(child, "condition"));
                criterion.setOrder(value(child, "order"));
                table.addCriterion(criterion);
            } else if ("record".equals(child.getTagName())) {
                int number = child.hasAttribute("number") ? Integer.parseInt(value(child, "number").trim())
                        : table.getRecordCount();
                Record record = new Record(number);
                for (Element field : children(child)) {
                    record.addField(toField(field, alias));
                }
                table.addRecord(record);
            } else {
                throw new IllegalArgumentException("Elemento desconocido en <table>: " + child.getTagName());
            }
        }
        return table;
    }

    private static Field toField(Element element, String alias) {
        if (!"field".equals(element.getTagName())) {
            throw new IllegalArgumentException("Se esperaba <field>: " + element.getTagName());
        }
        Field field = new Field(alias, value(element, "name"),
                value(element, "value"));
        field.setOldValue(value(element, "oldValue"));
        return field;
    }

    /** The attribute's text, or null when the attribute is absent. */
    private static String value(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static Iterable<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
