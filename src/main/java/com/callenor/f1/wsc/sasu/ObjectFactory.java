/*
 * JAXB registry that creates each wrapper and form type of this package. It also wraps CheckUser
 * and CheckUserResponse as the root elements checkUser and checkUserResponse in the service
 * namespace. JAXB finds this registry through the @XmlSeeAlso on SASUService.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {


	private final static QName _CheckUserResponse_QNAME = new QName("http://server.ws.appsec.f1.callenor.com/", "checkUserResponse");
    private final static QName _CheckUser_QNAME = new QName("http://server.ws.appsec.f1.callenor.com/", "checkUser");

    public ObjectFactory() {
    }


    public CheckUser createCheckUser() {
        return new CheckUser();
    }


    public CheckUserResponse createCheckUserResponse() {
        return new CheckUserResponse();
    }
    

    public CheckUserForm createCheckUserForm() {
        return new CheckUserForm();
    }


    public WsFormBase createWsFormBase() {
        return new WsFormBase();
    }
    

    public BBase createBBase() {
        return new BBase();
    }

    /**
     * A null scope argument makes JAXBElement treat the element as global rather than scoped to an
     * enclosing type.
     */
    @XmlElementDecl(namespace = "http://server.ws.appsec.f1.callenor.com/", name = "checkUserResponse")
    public JAXBElement<CheckUserResponse> createCheckUserResponse(CheckUserResponse value) {
        return new JAXBElement<CheckUserResponse>(_CheckUserResponse_QNAME, CheckUserResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://server.ws.appsec.f1.callenor.com/", name = "checkUser")
    public JAXBElement<CheckUser> createCheckUser(CheckUser value) {
        return new JAXBElement<CheckUser>(_CheckUser_QNAME, CheckUser.class, null, value);
    }

}
