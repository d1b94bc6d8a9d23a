/*
 * Builds the XmlMapper used for XML binding. It ignores unknown properties, fails when creator
 * properties are missing, indents output and leaves out null fields when writing.
 */
package com.jalretia.avdb.injection.mappers;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class XmlMapperProvider implements Provider<XmlMapper> {

  @Override
  public XmlMapper get() {
    XmlMapper xmlMapper = new XmlMapper();
    // Ignoring unknown properties lets documents carry elements that the target types don't model.
    xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    xmlMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
    xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
    xmlMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    return xmlMapper;
  }
}
