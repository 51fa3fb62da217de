/*
 * Loads forms, command classes, compiled and source JasperReports reports, and zip or jar bundles
 * of them into the database, driven by the records of the UPLOAD table in the incoming Detail.
 * executeNormal runs initParameters, then prepareUpload, which decodes each record's file and
 * dispatches it by type through executeUpload, then retryRejectedFiles, and finally attaches a
 * CACHEWEBPAGES table built from the uploaded wpx forms. Per-file state such as name, language,
 * type, contents and the template flag lives in instance fields, so each step reads what the
 * previous setter left there. Webpages whose attached forms or list-of-values parameters are
 * missing are queued in rejectedFiles and retried after all records. When the
 * ignore-missing-parameters setting is on, missing parameter rows are created instead of failing.
 * The inner CompleteXLSTemplate sets Excel auto-filter and row-outline properties on template
 * jrxml designs before they are compiled.
 */
package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tcomandsformat;
import com.torravio.hb.persistence.gene.TcomandsformatKey;
import com.torravio.hb.persistence.gene.front.Tforms;
import com.torravio.hb.persistence.gene.front.TformsKey;
import com.torravio.hb.persistence.gene.front.Tjasperreports;
import com.torravio.hb.persistence.gene.front.TjasperreportsKey;
import com.torravio.hb.persistence.gene.front.Treportformat;
import com.torravio.hb.persistence.gene.front.TreportformatKey;
import com.torravio.hb.persistence.gene.front.Treportformatid;
import com.torravio.hb.persistence.gene.front.TreportformatidKey;
import com.torravio.hb.persistence.trans.Tcommandid;
import com.torravio.hb.persistence.trans.TcommandidKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.hb.persistence.trans.Ttransactioncompany;
import com.torravio.hb.persistence.trans.TtransactioncompanyKey;
import com.torravio.processor.helper.TorravioClassLoader;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JRDesignFrame;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Funcionalidad para carga de formularios y reportes a la base de datos
 */
public class UploadFiles extends MaintenanceCommand {
    public static final Logger LOGGER = TorravioLogger.getLogger();

    /**
     * Error code shared by every missing-parameter failure in saveWebPage and saveReport;
     * prepareUpload does not tolerate it, so outside an archive it aborts the execution.
     */
    private static final String FIT_025 = "FIT025";

    private static final long serialVersionUID = 1L;

    public static final String TEMPLATE_REPORT = "TEMPLATE_REPORT";

    /**
     * Read once when the class loads, from the uploadfiles configuration, defaulting to false;
     * when true each uploaded wpx form is also written under LOCAL_WEBPAGES_PATH.
     */
    public static final boolean SAVE_WEBPAGES_HDD = PropertiesHandler.getConfig("uploadfiles").getBoolean(UploadFiles.class.getName() + ".save.webpages.in.hdd", false);

    /**
     * Base folder for the on-disk copies; saveWebPageInHardDisk writes to
     * path/subsystem/subsystem+transaction.wpx, for example /TorraVio/webpages/01/010003.wpx for
     * subsystem 01 and transaction 0003.
     */
    public static final String LOCAL_WEBPAGES_PATH = PropertiesHandler.getConfig("uploadfiles").getString(UploadFiles.class.getName() + ".local.webpages.path", "/TorraVio/webpages");
    /**
     * Company code taken from the incoming Detail; part of the keys for forms, transaction-company
     * rows and reports.
     */
    private Integer cia;

    /**
     * Raw ARCHIVO value of the current UPLOAD record, either a byte array or Base64 text, turned
     * into bytes by getBytes.
     */
    private Object objeto;

    /**
     * Name of the current file, from NOMBRE_REP, from a zip entry path or from a jrxml design
     * name; getNombre truncates it before it is used in keys.
     */
    private String nombre;

    private Detail detail;

    /**
     * Reloaded on every initParameters call; when true, missing parameter rows are created on the
     * fly and the attached-form check in uploadWebpage is skipped.
     */
    private boolean ignoreMissingParameters = false;

    /**
     * Holds one record per uploaded wpx form with subsystem, transaction, URL and XML; added to
     * the response only when it has at least one record.
     */
    private Table attachedFormsTable;

    /**
     * Next record number for attachedFormsTable, reset to 0 by initParameters and incremented for
     * each cached webpage.
     */
    private int attachedRecordNum;

    /**
     * Page URL of the last form saved by saveWebPage; manageCacheWebPages reads it, so it must run
     * after saveWebPage for the same form.
     */
    private String urlWebPage;

    /**
     * Bytes and type of the file passed most recently to executeUpload; verifyAttached and
     * verifyAttachedLov copy them into rejectedFiles so the file can be uploaded again.
     */
    private byte[] contents = null;

    private String type = "";

    /**
     * Number of passes in retryRejectedFiles: passes 1 to retries-1 swallow errors and one final
     * pass lets them propagate, so the default 3 gives two tolerant passes plus the final one.
     */
    private Integer retries = 3;

    /**
     * Language used in form and report keys; set from CIDIOMA for each record and replaced by the
     * form's own lang attribute when a wpx is uploaded.
     */
    private String language = "ES";

    /**
     * Set by uploadUncompiledReport from CompleteXLSTemplate and forced to false for .jasper
     * uploads; saveReport stores TEMPLATE_REPORT as the report path when it is true.
     */
    private boolean isTemplateReport = false;

    /**
     * Rejected files keyed as subsystem + transaction + '-' + type, for example 010003-wpx; a
     * later rejection under the same key overwrites the earlier bytes.
     */
    private ConcurrentHashMap<String, byte[]> rejectedFiles = new ConcurrentHashMap<String, byte[]>();

    /**
     * Subsystem-transaction pairs already walked by verifyAttachedForms during one wpx upload;
     * cleared before each top-level check.
     */
    private Set<String> verifiedForms = new HashSet<String>();

    /**
     * Obtiene y sube los elementos a la base de datos
     * @param pDetail detalle de entrada
     * @return Detail
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        final long init = System.currentTimeMillis();
        // Order matters: initParameters creates the cache table and reads the settings that
        // prepareUpload relies on, and the retry pass must follow the main pass because the main
        // pass is what fills rejectedFiles.
        this.initParameters(pDetail);
        this.prepareUpload(this.detail);
        this.retryRejectedFiles();
        // An empty cache table is left out of the response, so callers see CACHEWEBPAGES only when
        // at least one wpx form was saved, retries included.
        if (this.attachedFormsTable.getRecordCount() > 0){
            this.detail.addTable(this.attachedFormsTable);
        }
        LOGGER.debug("Tiempo total tomado en la carga de elementos: " + FormatDates.getInstance().getTimeCountFormat().format(new Date(System.currentTimeMillis() - init)));
        return this.detail;
    }

    /**
     * Inicializamos los parámetros principales
     * @param pDetail detalle de entrada
     */
    public void initParameters(Detail pDetail) {
        this.detail = pDetail;
        this.setCia(this.detail.getCompany());
        this.attachedFormsTable = new Table("CACHEWEBPAGES", "CACHEWEBPAGES");
        this.attachedFormsTable.setSpecial(true);
        this.attachedRecordNum = 0;
        // Unlike the static disk settings, this flag is read again from configuration on each
        // execution.
        this.ignoreMissingParameters = PropertiesHandler.getConfig("uploadfiles").getBoolean(UploadFiles.class.getName() + ".ignore.missing.parameters", false);

    }

    /**
     * Procesa cada registro de la tabla UPLOAD
     * @param pDetail detalle de entrada
     */
    private void prepareUpload(Detail pDetail) throws Exception {
        // Records are processed in table order; a file rejected for a tolerated reason does not
        // stop the loop, while any other error aborts the remaining records.
        final Table tabla = pDetail.findTableByName("UPLOAD");
        if (tabla != null) {
            for (final Record rec : tabla.getRecords()) {
                final long init = System.currentTimeMillis();
                // Language and name are stored in fields before the upload because getWebPage,
                // verifyAttached and saveReport read them through getLanguage and getNombre.
                this.setLanguage(rec.findFieldByName("CIDIOMA").getStringValue());
                final String tipo = rec.findFieldByName("TIPO").getStringValue();
                this.objeto = rec.findFieldByName("ARCHIVO").getValue();
                this.setNombre(rec.findFieldByName("NOMBRE_REP").getStringValue());

                // A null result (no value, an empty array or an unsupported value type) makes
                // executeUpload return without doing anything.
                final byte[] bytes = getBytes();
                try {
                    this.executeUpload(bytes, tipo);
                } catch (final TorravioException e) {
                    // SEC065 (attached form not found when read), FIT026 (missing LOV parameter)
                    // and FIT023 (attached form not uploaded) are tolerated; FIT026 and FIT023
                    // have already queued the file in rejectedFiles, while SEC065 is only logged.
                    if ("SEC065".equals(e.getCode()) || "FIT026".equals(e.getCode()) || "FIT023".equals(e.getCode())) {
                        LOGGER.debug("Archivo rechazado por parametrizacion, se intentara subir al final del proceso", e);
                    } else {
                        throw e;
                    }
                }
                // The log wording is chosen by type: wpx and xml are logged as a webpage, class as
                // a class, and every other type, zip and jar included, as a report.
                LOGGER.debug("Tiempo tomado en la carga de" + (("wpx".equals(tipo) || "xml".equals(tipo)) ? "l webpage" : ("class".equals(tipo) ? " la clase" : "l reporte")) + ": " + FormatDates.getInstance().getTimeCountFormat().format(new Date(System.currentTimeMillis() - init)));
            }
        }
    }

    /**
     * Obtiene el contenido del archivo, decodificando Base64 si viene como texto
     * @return bytes[]
     */
    private  byte[] getBytes() {
        byte[] bytes = null;
        if (this.objeto == null) {
            return null;
        }
        // An empty byte array counts as no file, a String is decoded as Base64 text, and any other
        // value type leaves bytes null.
        if (this.objeto instanceof byte[]) {
            if (((byte[]) this.objeto).length < 1) {
                return null;
            }
            bytes = (byte[]) this.objeto;
        } else if (this.objeto instanceof String) {
            bytes = Base64.decodeBase64((String) this.objeto);
        }
        return bytes;
    }

    /**
     * @param webpage Objeto con informacion sobre el WebPage
     * @param subsystem Subsistema en el que se encuentra la WebPage
     * @param transaction Transaccion en la que se encuentra la WebPage
     * @throws Exception 
     */
    private void validateAttachedLovs(XMLParser webpage, String subsystem, String transaction) throws Exception {
        String className;
        String attsubs;
        String atttran;
        String lovElement;
        String activeLovNode;
        NamedNodeMap nnm;
        Node nodeAttribute;
        String attributeName;
        // Busqueda de campos tipo LOV contenidos en el WebPage
        NodeIterator ni = webpage.findNodeIterator("webPage/containers/container/widget/assistant");
        // The loop has no explicit end test: once the iterator is exhausted nextNode returns null,
        // reading its attributes throws, and the catch clears hasMoreNodes.
        boolean hasMoreNodes = true;
        while (hasMoreNodes) {
            className = "";
            // Defaults applied to each assistant node before its attributes are read; empty
            // attribute values fall back to these same defaults.
            attsubs = "01";
            atttran = "0003";
            lovElement = "lovElement";
            activeLovNode = "0";
            try {
                nnm = ni.nextNode().getAttributes();
                for (int i = 0; i < nnm.getLength(); i++) {
                    nodeAttribute = nnm.item(i);
                    attributeName = nodeAttribute.getNodeName();
                    if (attributeName.compareTo("class") == 0) {
                        className = nodeAttribute.getNodeValue();
                    }

                    // Only nodes whose class attribute names the ListOfValues assistant contribute
                    // element, subsystem and transaction values.
                    if (className.compareTo("com.torravio.webpages.assistants.ListOfValues") == 0) {
                        if (attributeName.compareTo("elementName") == 0) {
                            lovElement = nodeAttribute.getNodeValue();
                            if (lovElement.compareTo("") == 0) {
                                lovElement = "lovElement";
                            }
                        }
                        if (attributeName.compareTo("subsystem") == 0) {
                            attsubs = nodeAttribute.getNodeValue();
                            // Seeing a subsystem or transaction attribute marks the node as a LOV
                            // whose parameter must be checked; a LOV with neither attribute is not
                            // verified.
                            activeLovNode = "1";
                            if (attsubs.compareTo("") == 0) {
                                attsubs = "01";
                            }
                        }
                        if (attributeName.compareTo("transaction") == 0) {
                            atttran = nodeAttribute.getNodeValue();
                            activeLovNode = "1";
                            if (atttran.compareTo("") == 0) {
                                atttran = "0003";
                            }
                        }
                    }

                }
            } catch (Exception e) {
                hasMoreNodes = false;
            }

            // Example: an assistant with subsystem 02 and an empty transaction is checked against
            // 02-0003 version 01, with lovElement naming it in any error.
            if (hasMoreNodes && activeLovNode.compareTo("1") == 0) {
                verifyAttachedLov(subsystem, transaction, attsubs, atttran, lovElement);
            }
        }
    }

    /**
     * Verifica recursivamente que los formularios adjuntos ya esten subidos
     */
    private void verifyAttachedForms(XMLParser webpage, String subsystem, String transaction) throws Exception {
        String attachedSubsystem;
        String attachedTransaction;
        NamedNodeMap nnm;
        Node nodeAttribute;
        String attributeName;
        // Busqueda de archivos adjuntos
        NodeIterator ni = webpage.findNodeIterator("webPage/properties/attached/webPage");
        boolean hasMoreNodes = true;
        while (hasMoreNodes) {
            attachedSubsystem = "";
            attachedTransaction = "";
            try {
                nnm = ni.nextNode().getAttributes();
                for (int i = 0; i < nnm.getLength(); i++) {
                    nodeAttribute = nnm.item(i);
                    attributeName = nodeAttribute.getNodeName();
                    if (attributeName.compareTo("subsystem") == 0) {
                        attachedSubsystem = nodeAttribute.getNodeValue();
                    }
                    if (attributeName.compareTo("transaction") == 0) {
                        attachedTransaction = nodeAttribute.getNodeValue();
                    }
                }
            } catch (Exception e) {
                hasMoreNodes = false;
            }
            // Each attachment must already exist as a form, else verifyAttached throws FIT023;
            // then its own attachments and LOVs are checked depth first, once per
            // subsystem-transaction pair.
            if (hasMoreNodes) {
                verifyAttached(subsystem, transaction, attachedSubsystem, attachedTransaction);
                // Un formulario ya revisado no se recorre de nuevo: los adjuntos pueden referirse entre si
                if (this.verifiedForms.add(attachedSubsystem + "-" + attachedTransaction)) {
                    // Attachments are read in version 01, current language and company, the same
                    // key verifyAttached has just checked.
                    XMLParser attachedWebpage = this.getWebPage(attachedSubsystem, attachedTransaction, "01");
                    verifyAttachedForms(attachedWebpage, attachedSubsystem, attachedTransaction);
                    validateAttachedLovs(attachedWebpage, attachedSubsystem, attachedTransaction);
                }
            }

        }
    }

    /**
     * Obtenemos un WebPage ya subido anteriormente a la base de datos
     * @param csubsistema codigo del subsistema
     * @param ctransaccion codigo de la transaccion
     * @param versiontransaccion version de la transacción
     * @return objeto XMLParser
     */
    private XMLParser getWebPage(String csubsistema, String ctransaccion, String versiontransaccion) throws Exception {
        // Uses the current language and company with the default expiry timestamp, the same key
        // layout as every Tforms lookup in this class.
        final TformsKey tfKey = new TformsKey(this.getLanguage(), this.getCia(), ctransaccion, csubsistema, versiontransaccion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        final Tforms tf = (Tforms) Helper.getBean(Tforms.class, tfKey);
        if (tf == null) {
            throw new TorravioException("SEC065", "EL FORMULARIO ASOCIADO A LA TRANSACCION  [{0}-{1}] DEBE ESTAR SUBIDO PARA PROCESARLO", new Object[] { csubsistema, ctransaccion });
        }
        // The stored XML clob is read back into text and parsed so the caller can walk its
        // attachments and LOVs.
        return new XMLParser(BeanManager.readClob(tf.getFormatoxml()));
    }

    /**
     * Manejamos el comportamiento de asociar cada WebPage con su respectivo URL
     * @param webPage
     * @param attsubs
     * @param atttran
     */
    private void manageCacheWebPages(String webPage, String attsubs, String atttran) {
        // Records are numbered 0, 1, 2 in upload order within one execution; the same form saved
        // twice yields two records.
        final Record attachedFormRecord = new Record(this.attachedRecordNum++);
        attachedFormRecord.addField(new Field(this.attachedFormsTable.getAlias(), "CSUBSISTEMA", attsubs));
        attachedFormRecord.addField(new Field(this.attachedFormsTable.getAlias(), "CTRANSACCION", atttran));
        // URL comes from the Transactionid row loaded in saveWebPage for this form.
        attachedFormRecord.addField(new Field(this.attachedFormsTable.getAlias(), "URL", this.urlWebPage));
        attachedFormRecord.addField(new Field(this.attachedFormsTable.getAlias(), "XML", webPage));
        this.attachedFormsTable.addRecord(attachedFormRecord);

    }

    /**
     * Sube un archivo a la base de datos
     * @param bytes contenido
     * @param tipo tipo de archivo
     */
    public void executeUpload(byte[] bytes, String tipo) throws Exception {
        /**
         * Si el array de Bytes es nulo entonces salir del procesamiento
         */
        if (bytes == null) {
            return;
        }

        // Type and contents are kept in fields so a rejection deep in the webpage checks can queue
        // this exact file for retry under its type.
        this.setType(tipo);
        this.setContents(bytes);

        // Each supported type uploads and then calls Helper.flushTransaction before the next file;
        // the type match is case sensitive, so WPX falls through to FIT005.
        if ("wpx".equals(tipo)) {
            this.uploadWebpage(bytes);
            Helper.flushTransaction();
            return;
        } else if ("xml".equals(tipo)) {
            this.uploadXmlForm(bytes);
            Helper.flushTransaction();
            return;
        } else if ("jrxml".equals(tipo)) {
            this.uploadUncompiledReport(bytes);
            Helper.flushTransaction();
            return;
        } else if ("jasper".equals(tipo)) {
            this.uploadCompiledReport(bytes);
            Helper.flushTransaction();
            return;
        } else if ("zip".equals(tipo) || "jar".equals(tipo)) {
            this.uploadRecursive(bytes);
            Helper.flushTransaction();
            return;
        } else if ("class".equals(tipo)) {
            this.uploadClass(bytes);
            Helper.flushTransaction();
            return;
        } else {
            // The message shows the rejected name and extension, for example REPORTE.pdf.
            throw new TorravioException("FIT005", "FORMATO DE ARCHIVO NO PERMITIDO [{0}]. SOLO PUEDE SUBIR ARCHIVOS WPX, XML, JRXML, JASPER, CLASS, JAR O ZIP", new Object[] { this.getNombre() + "." + tipo });
        }
    }

    /**
     * Sube una clase de comando
     * @param bytes
     */
    private void uploadClass(byte[] bytes) throws Exception {
        // Nothing is stored when the loader returns null or the class has no superclass, which is
        // the case for interfaces.
        final Class clase = TorravioClassLoader.load(bytes);
        if (clase == null || clase.getSuperclass() == null) {
            return;
        }

        // MaintenanceCommand subclasses map to MAN, QueryCommand to CON, SecurityCommand to SIG
        // and ReportCommand to REP; otherwise the interfaces decide, and an empty result is
        // rejected with SEG-012.
        String commandType = getCommandType(clase);

        if (StringUtils.isEmpty(commandType)) {
            throw new TorravioException("SEG-012", "TIPO DE COMANDO " + clase.getName() + " NO SOPORTADO",
                    new Object[] {});
        }

        /**
         * Comando global
         */
        UtilHB util = new UtilHB(
                "FROM com.torravio.hb.persistence.trans.Tcommandid WHERE comando=:comando AND tipocomando=:tipocomando");
        util.setString("comando", clase.getName());
        util.setString("tipocomando", commandType);
        Tcommandid tci = (Tcommandid) util.getObject();
        // The command must already be registered by class name and type; only with
        // ignoreMissingParameters is a bare registration row created.
        if (tci == null) {
            if (ignoreMissingParameters) {
                final TcommandidKey tciKey = new TcommandidKey(clase.getName(), commandType);
                tci = new Tcommandid(tciKey);
                Helper.saveOrUpdate(tci);
            } else
                throw new TorravioException("SEG-012", "COMANDO " + clase.getName() + " NO PARAMETRIZADO EN TCOMANDOSID",
                        new Object[] {});
        }

        /**
         * Comando y formato asociado
         */
        final TcomandsformatKey tcfKey = new TcomandsformatKey(clase.getName(), commandType,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The class bytes go into the Tcomandsformat row with the default expiry timestamp,
        // created on first upload and overwritten on later ones.
        Tcomandsformat tcf = (Tcomandsformat) Helper.getBean(Tcomandsformat.class, tcfKey);
        if (tcf == null) {
            tcf = new Tcomandsformat();
            tcf.setPk(tcfKey);
        }

        tcf.setClase(Helper.getSession().getLobHelper().createBlob(bytes));
        Helper.saveOrUpdate(tcf);
    }

    /**
     * Determina el tipo de comando segun su superclase o sus interfaces
     * @param clase
     * @return tipo de comando
     */
    private String getCommandType(Class clase) {
        // Only the direct superclass is compared, so a class extending a subclass of
        // MaintenanceCommand is typed by its interfaces instead.
        String superClassName = clase.getSuperclass().getName();
        String commandType = null;
        if ("com.torravio.processor.maintenance.MaintenanceCommand".equals(superClassName)) {
            commandType = "MAN";
        } else if ("com.torravio.processor.query.QueryCommand".equals(superClassName)) {
            commandType = "CON";
        } else if ("com.torravio.security.SecurityCommand".equals(superClassName)) {
            commandType = "SIG";
        } else if ("com.torravio.processor.report.ReportCommand".equals(superClassName)) {
            commandType = "REP";
        } else {
            commandType = getInterfaceType(clase);
        }
        return commandType;
    }

    /**
     * Determina el tipo de comando segun las interfaces implementadas
     * @param clase
     * @return tipo de comando, vacio si no se reconoce
     */
    private String getInterfaceType(Class clase) {
        String commandType = "";
        // getInterfaces lists only directly declared interfaces; the first recognised one wins,
        // REP for the report interface and FIN for any of the five transaction helper interfaces.
        for (Class interf : clase.getInterfaces()) {
            if ("com.torravio.reports.ReportCommand".equals(interf.getName())) {
                commandType = "REP";
                break;
            }
            if ("com.torravio.fin.helper.EndTransactionCommand".equals(interf.getName())
                    || "com.torravio.fin.helper.BeginTransactionCommand".equals(interf.getName())
                    || "com.torravio.fin.helper.ProcessTransactionCommand".equals(interf.getName())
                    || "com.torravio.fin.helper.ValidateItem".equals(interf.getName())
                    || "com.torravio.fin.helper.CommandItem".equals(interf.getName())) {
                commandType = "FIN";
                break;
            }
        }
        return commandType;
    }

    /**
     * Sube cada archivo contenido en un zip o jar
     * @param bytes
     */
    private void uploadRecursive(byte[] bytes) throws Exception, IOException {
        // Every non-directory entry is uploaded by a nested executeUpload call, so a zip inside a
        // jar is unpacked in turn; each entry overwrites nombre, type and contents.
        final JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(bytes));
        ZipEntry zipEntry = jarInputStream.getNextEntry();
        while (zipEntry != null) {
            if (!zipEntry.isDirectory()) {
                // Reads only the current entry, since the jar stream signals end of data at the
                // entry boundary.
                final byte[] zipContents = IOUtils.toByteArray(jarInputStream);
                // Name and type split at the last dot: pkg/Foo.class gives name pkg/Foo and type
                // class; an entry with no dot keeps its full name as both and then fails with
                // FIT005.
                this.setNombre(zipEntry.getName().replaceAll("(.*)\\..*", "$1"));
                LOGGER.debug("Subiendo " + this.getNombre() + "...");
                try {
                    this.executeUpload(zipContents, zipEntry.getName().replaceAll(".*\\.(.*)", "$1"));
                } catch (TorravioException exception) {
                    // A TorravioException from one entry is logged and the rest of the archive
                    // continues, with rejected webpages still queued; other exceptions abort the
                    // archive.
                    LOGGER.warn("Objeto procesado [" + this.getNombre() + "." + zipEntry.getName().replaceAll(".*\\.(.*)", "$1") + "] no se pudo subir", exception);
                }
            }
            zipEntry = jarInputStream.getNextEntry();
        }
        jarInputStream.close();
    }

    /**
     * Sube un reporte ya compilado
     * @param bytes
     */
    private void uploadCompiledReport(byte[] bytes) throws TorravioException {
        // Compiled reports carry no source, so the source is stored as NO DATA and the report is
        // never marked as a template.
        this.isTemplateReport = false;
        try {
            this.saveReport(bytes, "NO DATA");
        } catch (final Exception e) {
            throw new TorravioException("FIT027", "NO SE PUDO LEER EL REPORTE {0}.jasper CORRECTAMENTE, FAVOR REVISAR SU CONTENIDO", e, new Object[] { this.getNombre() });
        }
    }

    /**
     * Compila y sube un reporte jrxml
     * @param bytes
     */
    private void uploadUncompiledReport(byte[] bytes) {
        try {
            final ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            JasperDesign design;
            // The design is loaded first so CompleteXLSTemplate can detect and alter it before
            // compilation; the stored source is written from the altered design, not from the
            // uploaded bytes.
            design = JRXmlLoader.load(bin);

            // The template flag is read before process runs; for non-template designs process
            // returns without changes.
            CompleteXLSTemplate cxt = new CompleteXLSTemplate(design);
            isTemplateReport = cxt.isTemplateReport();
            cxt.process();

            final byte[] bytesCont = compileReport(design);
            // For jrxml the stored name is the design's own name, replacing the NOMBRE_REP or
            // entry name.
            this.setNombre(design.getName());
            String fuenteReporte = JRXmlWriter.writeReport(design, "UTF-8");
            this.saveReport(bytesCont, fuenteReporte);
            bin.close();
        } catch (Exception e) {
            // Every failure here, including FIT024 from compileReport and FIT025 from saveReport,
            // surfaces as FIT028 with the original exception passed along.
            throw new TorravioException("FIT028", "NO SE PUDO LEER EL REPORTE {0}.jrxml CORRECTAMENTE, FAVOR REVISAR SU CONTENIDO", e, new Object[] { this.getNombre() });
        }
    }

    /**
     * Sube un formulario wpx
     * @param bytes
     * @throws Exception
     * @throws UnsupportedEncodingException
     */
    private void uploadWebpage(byte[] bytes) throws Exception, UnsupportedEncodingException {
        final String plainWebPage = new String(bytes, "UTF-8");
        final XMLParser webpage = new XMLParser(plainWebPage);
        final String className = "com.torravio.webpages.WebPage";
        // Subsystem and transaction come from the sub and tra attributes of webPage/properties;
        // either being null stops the upload with FIT007.
        String subsystem = webpage.getValue("/webPage/properties/@sub");
        final String transaction = webpage.getValue("/webPage/properties/@tra");

        this.checkNullFields(subsystem, transaction);

        // Obteniendo el idioma
        String formLanguage;
        try {
            // If reading lang throws NullPointerException the language falls back to ES; the
            // chosen value replaces the record's CIDIOMA for every later lookup of this upload.
            formLanguage = webpage.getValue("/webPage/properties/@lang");
        } catch (NullPointerException e) {
            formLanguage = "ES";
            LOGGER.debug("Lenguaje del WebPage no encontrado");
        }
        this.setLanguage(formLanguage);

        // Obteniendo el titulo
        String title;
        try {
            title = webpage.getValue("/webPage/properties/title[1]");
        } catch (NullPointerException e) {
            title = "FORMULARIO SIN TITULO <" + subsystem + "-" + transaction + "-01>";
            LOGGER.debug("Titulo del WebPage no encontrado");
        }
        // Blank titles get a placeholder such as FORMULARIO SIN TITULO <01-0003-01>, and titles
        // longer than 60 characters keep their first 60.
        if (StringUtils.isBlank(title)) {
            title = "FORMULARIO SIN TITULO <" + subsystem + "-" + transaction + "-01>";
        } else if (title.length() > 60) {
            title = title.substring(0, 60);
        }

        // Attachment checks run only when missing parameters are not ignored, and verifiedForms is
        // cleared so each wpx starts its recursion afresh.
        if (!this.ignoreMissingParameters) {
            this.verifiedForms.clear();
            this.verifyAttachedForms(webpage, subsystem, transaction);
        }
        // LOV checks always run; in ignore mode verifyAttachedLov creates missing Transactionid
        // rows instead of rejecting the file.
        this.validateAttachedLovs(webpage, subsystem, transaction);
        // Saving comes after all checks, so a rejected webpage writes no form row and is retried
        // later from rejectedFiles.
        this.saveWebPage(plainWebPage, formLanguage, subsystem, transaction, "01", className, title);

        if (SAVE_WEBPAGES_HDD) {
            this.saveWebPageInHardDisk(plainWebPage, subsystem, transaction);
        }

        // Cached only after a successful save, since the URL comes from the Transactionid row
        // loaded there.
        this.manageCacheWebPages(plainWebPage, subsystem, transaction);
    }

    /**
     * @param plainWebPage
     * @param subsystem
     * @param transaction
     * @throws IOException
     */
    private void saveWebPageInHardDisk(String plainWebPage, String subsystem, String transaction) throws IOException {
        TorravioLogger.getLogger().debug("############## Guardando webpage en el disco duro... ##############");
        File baseDir = new File(LOCAL_WEBPAGES_PATH + File.separator);
        File file = new File(LOCAL_WEBPAGES_PATH + File.separator + subsystem);
        File webpageFile = new File(file,subsystem.concat(transaction).concat(".wpx"));
        // Both the subsystem folder and the file must resolve inside the base folder; a subsystem
        // such as ../x fails with IOException, which prepareUpload does not tolerate.
        if (!isInsideDirectory(baseDir, file) || !isInsideDirectory(baseDir, webpageFile)) {
            throw new IOException("Ruta de webpage fuera de la carpeta de webpages: <" + subsystem + "-" + transaction + ">");
        }
        if(!file.mkdirs()){
            TorravioLogger.getLogger().warn("Imposible crear la carpeta de webpages en "+file.getName());
        }
        // Written as UTF-8, replacing any earlier copy of the same form.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(webpageFile, StandardCharsets.UTF_8))) {
            bf.write(plainWebPage);
        }
    }

    /**
     * Indica si un archivo se encuentra dentro de la carpeta indicada
     * @param baseDir carpeta base
     * @param target archivo a evaluar
     * @return true si el archivo esta dentro de la carpeta base
     * @throws IOException
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        // Canonical paths resolve dot-dot segments and symbolic links before the prefix test.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops sibling folders from matching: with base
        // /TorraVio/webpages, the path /TorraVio/webpages2/a.wpx does not start with
        // /TorraVio/webpages/ and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * @param subsystem
     * @param transaction
     * @throws TorravioException Si el subsistema o la transaccion son nulas
     */
    private void checkNullFields(String subsystem, String transaction) throws TorravioException {
        if (subsystem == null || transaction == null) {
            throw new TorravioException("FIT007", "FORMULARIO SIN INFORMACION DE SUBSISTEMA O TRANSACCION, REVISAR SU CONTENIDO", new Object[] {});
        }
    }

    /**
     * Sube un formulario xml de FitWeb2
     * @param bytes
     * @throws Exception
     */
    private void uploadXmlForm(byte[] bytes) throws Exception {
        final String planXmlForm = new String(bytes, "UTF-8");
        // The form is not parsed as XML; fields are found by searching for their opening tags, and
        // sub, tra and ver are required.
        final Integer subsystemIndex = planXmlForm.indexOf("<sub>");
        final Integer transactionIndex = planXmlForm.indexOf("<tra>");
        final Integer versionIndex = planXmlForm.indexOf("<ver>");
        final Integer languageIndex = planXmlForm.indexOf("<idi>");
        final Integer titleIndex = planXmlForm.indexOf("<tit>");
        if (subsystemIndex < 0 || transactionIndex < 0 || versionIndex < 0) {
            throw new TorravioException("FIT006", "FORMULARIO XML FITWEB2 INVALIDO, NO SE PUDO OBTENER SU INFORMACION", new Object[] {});
        }
        // Values have fixed widths after the five-character tag: subsystem 2, transaction 4,
        // version 2 and language 2, so <sub>01</sub><tra>0003</tra><ver>01</ver> gives 01, 0003
        // and 01.
        final String subsystem = planXmlForm.substring(subsystemIndex + 5, subsystemIndex + 7);
        final String transaction = planXmlForm.substring(transactionIndex + 5, transactionIndex + 9);
        final String version = planXmlForm.substring(versionIndex + 5, versionIndex + 7);
        final String formLanguage = languageIndex < 0 ? "ES" : planXmlForm.substring(languageIndex + 5, languageIndex + 7);
        // The title is the text up to the first </tit> after its opening tag; without <tit> a
        // placeholder including the version is used, and unlike wpx titles it is not cut to 60
        // characters.
        final String title = titleIndex < 0 ? "FORMULARIO SIN TITULO <" + subsystem + "-" + transaction + "-" + version + ">"
                : planXmlForm.substring(titleIndex + 5, planXmlForm.indexOf("</tit>", titleIndex));
        final String className = "com.TorraVio.xml.Formas.Formulario";
        this.saveWebPage(planXmlForm, formLanguage, subsystem, transaction, version, className, title);
    }

    /**
     * @param design
     * @return reporte compilado
     */
    private byte[] compileReport(JasperDesign design) {
        try {
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Compiles into memory; the resulting bytes are what saveReport stores as the report
            // blob.
            JasperCompileManager.compileReportToStream(design, bout);
            bout.close();
            return bout.toByteArray();
        } catch (Exception e) {
            throw new TorravioException("FIT024", "EL REPORTE {0} TIENE PROBLEMAS DE COMPILACION [{1}]", e, new Object[] { design.getName(), e.getMessage() });
        } catch (Error er) {
            throw new TorravioException("FIT024", "EL REPORTE {0} TIENE PROBLEMAS DE COMPILACION [{1}]", er, new Object[] { design.getName(), er.getMessage() });
        }
    }

    /**
     * @param csubsistema
     * @param ctransaccion
     * @param attsubs
     * @param atttran
     * @param lovElement
     * @throws Exception
     */
    private void verifyAttachedLov(String csubsistema, String ctransaccion, String attsubs, String atttran, String lovElement) throws Exception {
        // The referenced LOV transaction is looked up in version 01 only.
        final TransactionidKey ttiKey = new TransactionidKey(attsubs, atttran, "01");
        Transactionid tti = (Transactionid) Helper.getBean(Transactionid.class, ttiKey);
        if (tti == null) {
            if (this.ignoreMissingParameters) {
                tti = new Transactionid(ttiKey);
                // A Transactionid created for a LOV is flagged interna 1, unlike the rows
                // saveWebPage creates.
                tti.setInterna("1");
                Helper.saveOrUpdate(tti);
            } else {
                //Guardamos los fallidos para reintentarlo al final (No importa el orden en que aparezca)
                rejectedFiles.put(csubsistema.concat(ctransaccion).concat("-").concat(this.getType()), this.getContents());
                // Throwing FIT026 lets prepareUpload move on to the next record while the queued
                // file waits for the retry passes.
                throw new TorravioException("FIT026", "<{0}-{1}> | LA LISTA DE VALORES DEL ELEMENTO [{2}], HACE REFERENCIA A UNA PARAMETRIZACION EN [{3}-{4}] QUE NO EXISTE", new Object[] { csubsistema, ctransaccion, lovElement, attsubs, atttran });
            }
        }
    }

    /**
     * @param csubsistema
     * @param ctransaccion
     * @param attsubs
     * @param atttran
     * @throws Exception
     */
    private void verifyAttached(String csubsistema, String ctransaccion, String attsubs, String atttran) throws Exception {
        final TformsKey tfKey = new TformsKey(this.getLanguage(), this.getCia(), atttran, attsubs, "01", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        final Tforms tf = (Tforms) Helper.getBean(Tforms.class, tfKey);
        if (tf == null) {
            //Guardamos los fallidos para reintentarlo al final (No importa el orden en que aparezca)
            rejectedFiles.put(csubsistema.concat(ctransaccion).concat("-").concat(this.getType()), this.getContents());
            // FIT023 is caught by prepareUpload, and the queued file comes back through
            // retryRejectedFiles once its attachments may exist.
            throw new TorravioException("FIT023", "EL WEBPAGE <{0}-{1}> TIENE ADJUNTOS QUE AUN NO SE HAN SUBIDO [{2}-{3}]", new Object[] { csubsistema, ctransaccion, attsubs, atttran });
        }
    }

    /**
     * @param contenido
     * @param cidioma
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param tipoformato
     * @param titulo
     * @throws Exception
     */
    private void saveWebPage(String contenido, String cidioma, String csubsistema, String ctransaccion, String versiontransaccion, String tipoformato, String titulo) throws Exception {
        // Three parameter rows must exist before the form is stored, checked in this order:
        // transaction id, transaction by language, transaction by company; each missing one is
        // created in ignore mode or reported as FIT025.
        final TransactionidKey ttiKey = new TransactionidKey(csubsistema, ctransaccion, versiontransaccion);
        Transactionid tti = (Transactionid) Helper.getBean(Transactionid.class, ttiKey);
        if (tti == null) {
            if (this.ignoreMissingParameters) {
                tti = new Transactionid(ttiKey);
                Helper.saveOrUpdate(tti);
            } else {
                throw new TorravioException(FIT_025, "EL WEBPAGE A SUBIR NO ESTA PARAMETRIZADO EN TSUBSISTEMATRANSACCIONESID. FAVOR PARAMETRIZAR ANTES DE SUBIR <{0}-{1}>", new Object[] { csubsistema, ctransaccion });
            }
        }
        // Kept for manageCacheWebPages, which runs after this method returns.
        this.urlWebPage = tti.getPagina();
        final TransactionKey ttKey = new TransactionKey(cidioma, csubsistema, ctransaccion, versiontransaccion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Transaction tt = (Transaction) Helper.getBean(Transaction.class, ttKey);
        if (tt == null) {
            if (this.ignoreMissingParameters) {
                tt = new Transaction(ttKey, ApplicationDates.getDBTimestamp(), titulo);
                Helper.saveOrUpdate(tt);
            } else {
                throw new TorravioException(FIT_025, "EL WEBPAGE A SUBIR NO ESTA PARAMETRIZADO EN TSUBSISTEMATRANSACCIONES. FAVOR PARAMETRIZAR ANTES DE SUBIR <{0}-{1}>", new Object[] { csubsistema, ctransaccion });
            }
        }
        final TtransactioncompanyKey ttcKey = new TtransactioncompanyKey(this.getCia(), csubsistema, ctransaccion, versiontransaccion);
        Ttransactioncompany ttc = (Ttransactioncompany) Helper.getBean(Ttransactioncompany.class, ttcKey);
        if (ttc == null) {
            if (this.ignoreMissingParameters) {
                ttc = new Ttransactioncompany(ttcKey);
                Helper.saveOrUpdate(ttc);
            } else {
                throw new TorravioException(FIT_025, "EL WEBPAGE A SUBIR NO ESTA PARAMETRIZADO EN TCOMPANIATRANSACCIONES. FAVOR PARAMETRIZAR ANTES DE SUBIR <{0}-{1}>", new Object[] { csubsistema, ctransaccion });
            }
        }

        // The form key uses the language passed in; for xml forms that is the idi value, which is
        // never copied into the language field.
        final TformsKey tfKey = new TformsKey(cidioma, this.getCia(), ctransaccion, csubsistema, versiontransaccion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tforms tf = (Tforms) Helper.getBean(Tforms.class, tfKey);

        if (tf == null) {
            tf = new Tforms();
            tf.setPk(tfKey);
            // The start date is set only when the row is created; re-uploads keep it and replace
            // only the format type and XML.
            tf.setFdesde(ApplicationDates.getDBTimestamp());
        }
        tf.setTipoformato(tipoformato);
        tf.setFormatoxml(Helper.getSession().getLobHelper().createClob(contenido));
        Helper.saveOrUpdate(tf);
    }

    /**
     * @param bytesCont
     * @param fuente
     * @throws Exception
     */
    private void saveReport(byte[] bytesCont, String fuente) throws Exception {

        // Report keys use the name as returned by getNombre, at most 30 characters.
        final TreportformatidKey tfriKey = new TreportformatidKey(this.getCia(), this.getNombre());
        Treportformatid tfri = (Treportformatid) Helper.getBean(Treportformatid.class, tfriKey);
        if (tfri == null) {
            if (this.ignoreMissingParameters) {
                tfri = new Treportformatid(tfriKey);
                tfri.setRutareporte(this.isTemplateReport ? TEMPLATE_REPORT : "Loaded from Client");
                Helper.saveOrUpdate(tfri);
            } else {
                throw new TorravioException(FIT_025, "EL REPORTE A SUBIR NO ESTA PARAMETRIZADO EN TFORMATOREPORTESID. FAVOR PARAMETRIZAR ANTES DE SUBIR <{0}>", new Object[] { this.getNombre() });
            }
        }

        /*
         * Se actualiza siempre el tipo de reporte
         */
        tfri.setRutareporte(this.isTemplateReport ? TEMPLATE_REPORT : "Loaded from Client");
        // The report path is rewritten on every upload, so a report that stops being a template
        // switches back to Loaded from Client.
        Helper.saveOrUpdate(tfri);

        // Treportformat is keyed by language, company and name and must exist, or be created in
        // ignore mode, before the Jasper content is stored.
        final TreportformatKey tfrKey = new TreportformatKey(this.getLanguage(), this.getCia(), this.getNombre(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Treportformat tfr = (Treportformat) Helper.getBean(Treportformat.class, tfrKey);
        if (tfr == null) {
            if (this.ignoreMissingParameters) {
                tfr = new Treportformat();
                tfr.setDescripcion(this.getNombre());
                tfr.setFdesde(ApplicationDates.getDBTimestamp());
                tfr.setPk(tfrKey);
                Helper.saveOrUpdate(tfr);
            } else {
                throw new TorravioException(FIT_025, "EL REPORTE A SUBIR NO ESTA PARAMETRIZADO EN TFORMATOREPORTES. FAVOR PARAMETRIZAR ANTES DE SUBIR <{0}>", new Object[] { this.getNombre() });
            }
        }

        final TjasperreportsKey tfrjKey = new TjasperreportsKey(this.getLanguage(), this.getCia(), this.getNombre(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tjasperreports tfrj = (Tjasperreports) Helper.getBean(Tjasperreports.class, tfrjKey);
        if (tfrj == null) {
            tfrj = new Tjasperreports();
            tfrj.setPk(tfrjKey);
            tfrj.setFdesde(ApplicationDates.getDBTimestamp());
        }
        // The source text, or NO DATA for compiled uploads, becomes a clob and the compiled bytes
        // a blob; both overwrite any previous content of the row.
        tfrj.setFuentereporte((Clob) BeanManager.convertObject(fuente, Clob.class));
        tfrj.setFormatoreporte(Helper.getSession().getLobHelper().createBlob(bytesCont));
        Helper.saveOrUpdate(tfrj);

    }

    /**
     * @return Returns the language.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * @param language The language to set.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return Returns the cia.
     */
    public Integer getCia() {
        return this.cia;
    }

    /**
     * @param cia The cia to set.
     */
    public void setCia(Integer cia) {
        this.cia = cia;
    }

    /**
     * Obtiene el nombre del archivo que se esta cargando
     * @return String
     */
    public String getNombre() {
        // Cut to the first 30 characters, so a 38-character name keeps only 30; nombre must have
        // been set before this is called.
        if (this.nombre.length() > 30) {
            return this.nombre.substring(0, 30);
        }
        return this.nombre;
    }

    /**
     * @param nombre The nombre to set.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the contents.
     */
    public byte[] getContents() {
        return this.contents;
    }

    /**
     * @param contents The contents to set.
     */
    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    /**
     * @return Returns the retries.
     */
    public Integer getRetries() {
        return this.retries;
    }

    /**
     * @param retries The retries to set.
     */
    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    /**
     * Método que re-intentará subir los archivos no ingresados por falta de parámetros
     * @throws Exception 
     */
    public void retryRejectedFiles() throws Exception {
        // Si no se registraron ingresos fallidos salimos del proceso
        if (this.rejectedFiles.isEmpty()) {
            return;
        }
        // With retries 3 this runs passes 1 and 2, each over a snapshot so that removing uploaded
        // keys does not disturb the iteration.
        for (int i = 1; i < this.getRetries(); i++) {
            LOGGER.debug("Intento #" + i + " para ingresar archivos rechazados");
            ConcurrentHashMap<String, byte[]> cloneMap = new ConcurrentHashMap<String, byte[]>();
            //Copia de los archivos rechazados pendientes
            cloneMap.putAll(this.rejectedFiles);
            for (Map.Entry<String, byte[]> rejectedFile : cloneMap.entrySet()) {
                //La clave de transaccion es: csubsiste + ctransacci + - + tipo/contentType
                String key = rejectedFile.getKey();
                // The key splits at '-', so 010003-wpx gives transaction 010003 and type wpx.
                String[] values = key.split("-");
                String transaction = values[0];
                String contentType = values[1];
                try {
                    LOGGER.debug("Procesando " + key + "...");
                    this.executeUpload(rejectedFile.getValue(), contentType);
                    this.rejectedFiles.remove(key);
                    LOGGER.debug("Subido existosamente");
                } catch (Exception e) {
                    // Failures in these passes are only logged; a file may succeed in a later pass
                    // once another rejected file it depends on has been uploaded.
                    LOGGER.debug("No se pudo subir el archivo rechazado [" + transaction + "]", e);
                }
            }
        }
        // In the final pass the first failure propagates out of executeNormal, so an unresolved
        // file ends the execution with its error.
        LOGGER.debug("Ultimo intento para ingresar archivos rechazados");
        ConcurrentHashMap<String, byte[]> cloneMap = new ConcurrentHashMap<String, byte[]>();
        //Copia de los archivos rechazados pendientes
        cloneMap.putAll(this.rejectedFiles);
        for (Map.Entry<String, byte[]> rejectedFile : cloneMap.entrySet()) {
            //La clave de transaccion es: csubsiste + ctransacci + - + tipo/contentType
            String key = rejectedFile.getKey();
            String[] values = key.split("-");
            String contentType = values[1];
            LOGGER.debug("Procesando " + key + "...");
            this.executeUpload(rejectedFile.getValue(), contentType);
            this.rejectedFiles.remove(key);
            LOGGER.debug("Subido existosamente");
        }
    }

    /**
     * Adjusts a loaded jrxml design in place for Excel export when its column header marks it as a
     * template, so process must run before the design is compiled.
     */
    public class CompleteXLSTemplate {

        private JasperDesign jasperDesign;

        public CompleteXLSTemplate(JasperDesign jasperDesign) {
            this.jasperDesign = jasperDesign;
        }

        /**
         * Three areas are processed: the first frame in the column header, then every group's
         * header and footer bands, then only the first detail band.
         */
        public void process() throws Exception {
            if (!this.isTemplateReport()) {
                return;
            }
            /*
             * Si encuentra alguno de los indicativos de plantilla XLS procedemos a modificar el reporte
             * Procesamos los childs del head inicial del reporte encontrando el frame que lo contiene
             */
            JRBand columnHeader = this.jasperDesign.getColumnHeader();
            for (JRChild child : columnHeader.getChildren()) {
                if (child instanceof JRDesignFrame) {
                    manageReportColumns((JRDesignFrame) child);
                    break;
                }
            }
            //Procesamos cada grupo en el reporte (Enumerado)
            JRGroup[] groups = jasperDesign.getGroups();
            // Group positions are 1-based, and the detail band takes one past the last group, so
            // with two groups it is position 3.
            for (int i = 0; i < groups.length; i++) {
                JRSection headerSection = groups[i].getGroupHeaderSection();
                JRSection footerSection = groups[i].getGroupFooterSection();
                if (headerSection != null) {
                    for (JRBand band : headerSection.getBands()) {
                        manageReportGrouping(band, i + 1, false);
                    }
                }

                if (footerSection != null) {
                    // Procesar cada elemento dentro del grupo
                    for (JRBand band : footerSection.getBands()) {
                        manageReportGrouping(band, i + 1, true);
                    }
                }

            }
            //PARA EL DETALLE (solo la primera banda)
            JRSection detailSection = this.jasperDesign.getDetailSection();
            if (detailSection != null) {
                JRBand[] bands = detailSection.getBands();
                for (JRBand band : bands) {
                    manageReportGrouping(band, groups.length + 1, false);
                    break;
                }
            }

        }

        /* Mostrar como filtros los nombres de columna en el reporte (Importacion al Excel) */
        private void manageReportColumns(JRDesignFrame headerFrame) throws Exception {
            JRDesignStaticText minStaticText = null;
            JRDesignStaticText maxStaticText = null;
            //-1 indica que aun no se ha encontrado ningun valor
            int minx = -1;
            int maxx = -1;
            //Se buscan los textos estaticos con la menor y la mayor coordenada x
            for (JRChild childh : headerFrame.getChildren()) {
                if (childh instanceof JRDesignStaticText) {
                    JRDesignStaticText aux = (JRDesignStaticText) childh;
                    // minx and maxx start at -1 as not-found markers; on equal x the first element
                    // seen is kept because the comparisons are strict.
                    if (aux.getX() < minx || minx == -1) {
                        minx = aux.getX();
                        minStaticText = (JRDesignStaticText) childh;
                    }
                    if (aux.getX() > maxx || maxx == -1) {
                        maxx = aux.getX();
                        maxStaticText = (JRDesignStaticText) childh;
                    }
                }
            }

            //Si existen elementos de minimo y maximo realizamos el cambio
            if (minStaticText != null && maxStaticText != null) {
                // The leftmost header text starts the Excel auto-filter range and the rightmost
                // ends it.
                minStaticText.getPropertiesMap().setProperty("net.sf.jasperreports.export.xls.auto.filter", "Start");
                maxStaticText.getPropertiesMap().setProperty("net.sf.jasperreports.export.xls.auto.filter", "End");
            }
        }

        /* Realizar una agrupacion XLS de los grupos en el reporte (Mostrar en el encabezado del grupo) */
        private void manageReportGrouping(JRBand band, int position, boolean footer) throws Exception {
            // Static texts are checked at the band's top level and one level down inside frames;
            // deeper nesting is not visited.
            for (JRChild child : band.getChildren()) {
                processStaticTextElement(child, footer, position);
                /*
                 * Si el JRChild es un frame entonces lo revisamos
                 * para hacer el cambio en su contenido interno Static text elements
                 */
                if (child instanceof JRDesignFrame) {
                    for (JRChild child2 : ((JRDesignFrame) child).getChildren()) {
                        processStaticTextElement(child2, footer, position);
                    }
                }
            }
        }

        private void processStaticTextElement(JRChild child, boolean footer, int position) {
            // Only static texts whose key starts with group are marked; headers skip group1, while
            // footers still mark it.
            if (child instanceof JRDesignStaticText && ((JRDesignStaticText) child).getKey() != null
                    && ((JRDesignStaticText) child).getKey().startsWith("group")) {
                JRDesignStaticText staticText = (JRDesignStaticText) child;
                //Cuando recorremos los encabezados ignoramos este preciso grupo
                if (!footer && "group1".equals(staticText.getKey())) {
                    return;
                }
                // Header texts get outline level position-1 with Body and footer texts level
                // position with End: a group2 text in the second group's header gets level 1 Body,
                // and one in its footer gets level 2 End.
                JRPropertiesMap propertiesMap = staticText.getPropertiesMap();
                //El nivel en el que se encuentra y si es es encabezado o Pie de pagina dentro del grupo
                propertiesMap.setProperty("net.sf.jasperreports.export.xls.row.outline.level." + (footer ? position : position - 1), footer ? "End" : "Body");
            }
        }

        /**
         * Only the first column header child is inspected: the design is a template when it is a
         * static text keyed _torravio_template, and a missing column header means not a template.
         */
        public boolean isTemplateReport() {
            // Si se encuenta en la primera fila columnHeader el indicador de template entonces insertamos otro valor a la bandera
            boolean isTemplateReport = false;
            if (this.jasperDesign.getColumnHeader() == null) {
                return false;
            }
            for (JRChild evalTemplate : this.jasperDesign.getColumnHeader().getChildren()) {
                if (evalTemplate instanceof JRDesignStaticText) {
                    JRDesignStaticText validation = (JRDesignStaticText) evalTemplate;
                    isTemplateReport = validation.getKey() != null && validation.getKey().equals("_torravio_template");
                }
                //Unicamente tomamos el primero
                break;
            }
            return isTemplateReport;
        }

    }

    /**
     * Nothing is undone on reverse; the Detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
