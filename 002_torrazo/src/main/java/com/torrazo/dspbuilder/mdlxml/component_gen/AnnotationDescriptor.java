/*
 * Maps element "annotation" to Annotation with both fields as attributes. The key is written by
 * name because AnnotationKeyType lies in the types package.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.AnnotationKeyType;

/** * Class AnnotationDescriptor: element "annotation". */
public class AnnotationDescriptor extends ComponentGenDescriptor {

	public AnnotationDescriptor() {
		super(Annotation.class, "annotation");
		attribute(Annotation.class, "name", AnnotationKeyType.class, Annotation::getName, Annotation::setName);
		attribute(Annotation.class, "value", String.class, Annotation::getValue, Annotation::setValue);
	}
}
