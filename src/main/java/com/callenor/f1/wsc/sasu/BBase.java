/*
 * Empty JAXB-mapped root type bound to schema type bBase; its @XmlSeeAlso brings WsFormBase into
 * the same JAXB context.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bBase")
@XmlSeeAlso({
    WsFormBase.class
})
public class BBase {


}
