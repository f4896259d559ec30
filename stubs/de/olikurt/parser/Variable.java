/*
 * Stand-in for the outside expression library de.olikurt.parser, which no
 * package registry serves: a named variable of an expression and its value.
 */
package de.olikurt.parser;

public class Variable {

    char name;
    double value;

    public Variable(char name) {
        this.name = name;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
