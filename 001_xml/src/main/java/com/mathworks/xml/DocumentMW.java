package com.mathworks.xml;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementDefinitionImpl;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Wrapper for {@link org.apache.xerces.dom.DocumentImpl}.
 * 
 * @see org.apache.xerces.dom.DocumentImpl
 * @see org.w3c.dom.Document
 */
public class DocumentMW extends DocumentImpl {
  public DocumentMW(String root) {
    if (root != null) {
      appendChild(createElement(root));
    }
  }

  /**
   * Constructor for a new Document with a given DOCTYPE declaration.
   */
  public DocumentMW(String root, String publicId, String systemId)
      throws Exception {
    super(XMLUtils.createDocumentType(root, publicId, systemId));
    if (root != null) {
      appendChild(createElement(root));
    }
  }

  public Node adoptNode(Node source) {
    return super.adoptNode(source);
  }

  /**
   * @hide
   */
  public DocumentType createDocumentType(String qualifiedName,
                                         String publicId,
                                         String systemId) 
  {
    return super.createDocumentType(qualifiedName, publicId, systemId);
  }
  
  /** 
   * @hide
   */
  public ElementDefinitionImpl createElementDefinition(String name) 
  {
    return super.createElementDefinition(name);    
  }
  
  /** 
   * @hide 
   */
  public Entity createEntity(String name) {
   return super.createEntity(name);
  }

  /** 
   * @hide 
   */
  public NodeIterator createNodeIterator(Node root,
      short whatToShow, NodeFilter filter) 
  {
    return super.createNodeIterator(root, whatToShow, filter);
  }
  
  /** 
   * @hide 
   */
  public Notation createNotation(String name) {
    return super.createNotation(name);
  }
  
  /** 
   * @hide 
   */
  public TreeWalker createTreeWalker(Node root, short whatToShow,
      NodeFilter filter) 
  {
    return super.createTreeWalker(root, whatToShow, filter);
  }
  
  /** 
   * @hide 
   */
  public boolean getReadOnly() {
    return super.getReadOnly();
  }

  /** 
   * @hide 
   */
  public Object getUserData() {
    return super.getUserData();
  }

  /** 
   * @hide 
   */
  public void setUserData(Object data) {
    super.setUserData(data);
  }
  
  /** 
   * In addition to creating the element with a given tag, this method also 
   * creates a text node under the element.
   * 
   * @param tag Element tag.
   * @param text Text string of the child node.
   * 
   * @return New element with text child node.
   */
  public Element createElement(String tag, String text) {
    Element theElement = this.createElement(tag);
    theElement.appendChild(this.createTextNode(text));
    return theElement;
  }
}
