/*
 * Stand-in for the outside expression library de.olikurt.parser, which no
 * package registry serves: evaluates an expression in the given variables,
 * handing the work to exp4j. A bad expression ends in a RuntimeException.
 */
package de.olikurt.parser;

import java.util.Vector;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class Function {

    private final String expression;

    public Function(String expression) {
        this.expression = expression;
    }

    public double calculate(Vector variables) {
        ExpressionBuilder builder = new ExpressionBuilder(expression);
        for (Object o : variables) {
            builder.variable(String.valueOf(((Variable) o).name));
        }
        Expression e = builder.build();
        for (Object o : variables) {
            Variable v = (Variable) o;
            e.setVariable(String.valueOf(v.name), v.value);
        }
        return e.evaluate();
    }
}
