/*
 * Writes the files carried in a request's "upload" table into the directory given by the command's
 * parameter. For each record, prepareUpload stores ARCHIVO in objeto and getBytes turns it into
 * bytes. uploadFile then writes them to NOMBRE_REP.TIPO after resolveTarget has checked that the
 * name stays inside that directory. An exception from any record ends the loop and propagates,
 * leaving earlier files written, and executeReverse changes nothing.
 */
package com.torravio.security.util;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class UploadUserFiles extends MaintenanceCommand
{
    /**
     * Content of the record being processed, set by prepareUpload just before getBytes reads it.
     */
    private Object objeto;

    /**
     * Name of the last file written, set by uploadFile.
     */
    private String nombre;

    public static final Logger LOGGER = TorravioLogger.getLogger();

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        String path = this.getParameter();
        this.prepareUpload(pDetail, path);
        return pDetail;
    }

    private void prepareUpload(Detail pDetail, String path) throws Exception
    {
        // Without an "upload" table the detail is returned with nothing written.
        Table tabla = pDetail.findTableByAlias("upload");
        if (tabla != null)
        {
            for (Record rec : tabla.getRecords())
            {
                long init = System.currentTimeMillis();
                String tipo = rec.findFieldByName("TIPO").getStringValue();
                this.objeto = rec.findFieldByName("ARCHIVO").getValue();
                String nombre = rec.findFieldByName("NOMBRE_REP").getStringValue();
                // This is null when the record has no content, which makes uploadFile skip the
                // record.
                byte[] bytes = this.getBytes();
                try
                {
                    this.uploadFile(bytes, path, tipo, nombre);
                }
                catch (TorravioException e)
                {
                    LOGGER.debug("Carga no realizada");
                    throw e;
                }
                LOGGER.debug("Archivo cargado" + FormatDates.getInstance().getTimeCountFormat().format(
                        new Date(System.currentTimeMillis() - init)));
            }
        }
    }

    /**
     * Obtiene los bytes del archivo
     */
    private byte[] getBytes()
    {
        // A byte array is used as given unless it is empty, a String is decoded from Base64, and
        // any other type leaves the result null.
        byte[] bytes = null;
        if (this.objeto == null)
            return null;
        if (this.objeto instanceof byte[])
        {
            if (((byte[]) this.objeto).length < 1)
                return null;
            bytes = (byte[]) this.objeto;
        }
        else if (this.objeto instanceof String)
        {
            bytes = Base64.decodeBase64((String) this.objeto);
        }
        return bytes;
    }

    private void uploadFile(byte[] bytes, String path, String tipo, String nombre) throws Exception, IOException
    {
        // Un registro sin contenido no se escribe
        if (bytes == null)
            return;
        ByteArrayInputStream fileByteInputStream = new ByteArrayInputStream(bytes);
        // path is joined to the name with no separator added, so it must end with one. For
        // example, path "/data/up/", NOMBRE_REP "rep" and TIPO "pdf" give "/data/up/rep.pdf".
        File file = this.resolveTarget(path, nombre.concat(".").concat(tipo));
        // resolveTarget throws before this stream is opened, so a rejected name creates no file.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file))
        {
            if (file != null && !file.isDirectory())
            {
                byte[] fileContents = IOUtils.toByteArray(fileByteInputStream);
                fileOutputStream.write(fileContents);
                this.setNombre(file.getName());
                LOGGER.debug("Subiendo " + this.getNombre() + "...");
            }
        }
    }

    /**
     * Obtiene el archivo destino, que debe quedar dentro de la carpeta de carga
     */
    private File resolveTarget(String path, String fileName) throws IOException
    {
        // Appending "x" and taking the parent gives the directory that path denotes: "/data/up/"
        // yields "/data/up", while "/data/up" yields "/data". A path with no parent, such as a
        // bare name, falls back to the working directory.
        File file = new File(path.concat(fileName));
        File base = new File(path.concat("x")).getParentFile();
        if (base == null)
        {
            base = new File(".");
        }
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/up2" from passing the prefix test
        // for "/data/up".
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath.concat(File.separator);
        }
        // Canonical paths resolve ".." segments, so a name like "../x" that ends up outside the
        // base directory is refused.
        if (!file.getCanonicalPath().startsWith(basePath))
        {
            throw new IOException("Nombre de archivo no valido: " + fileName);
        }
        return file;
    }
    
    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }
    
    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        return detail;
    }
}
