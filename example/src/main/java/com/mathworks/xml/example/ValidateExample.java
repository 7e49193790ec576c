package com.mathworks.xml.example;

import java.io.FileInputStream;

import com.mathworks.xml.XMLUtils;
import com.mathworks.xml.XMLValidator;

/**
 * Prints the encoding that an XML file declares and whether it validates
 * against a W3C XML Schema, with the errors if it does not.
 * 
 * Usage: ValidateExample file.xml schema.xsd
 */
public class ValidateExample {
  public static void main(String[] args) throws Exception {
    System.out.println("Declared encoding: "
        + XMLUtils.getEncoding(new FileInputStream(args[0])));
    final XMLValidator.ValidationResults results =
        XMLValidator.validateFile(args[0], args[1]);
    if (results.hasErrors()) {
      System.out.println(results.getSimpleStringMessage());
    }
    else {
      System.out.println(args[0] + " is valid against " + args[1] + ".");
    }
  }
}
