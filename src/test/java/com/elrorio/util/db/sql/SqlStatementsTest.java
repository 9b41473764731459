package com.elrorio.util.db.sql;

import com.elrorio.util.db.sql.criterions.AndCriterion;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.EqualCriterion;
import com.elrorio.util.db.sql.criterions.InCriterion;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SqlStatementsTest {

    private static final Field ID = new Field("ID", Types.INTEGER);
    private static final Field NAME = new Field("NAME", Types.VARCHAR);

    // every prepareStatement call is recorded, then each setObject(index, value[, type]) on its statement
    private final List<String> calls = new ArrayList<String>();

    /**
     * Every statement method returns null. The connection returns the one statement for any method
     * call.
     */
    private Connection connection() {
        final PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{PreparedStatement.class}, (proxy, method, args) -> {
                // Records the method name and its arguments, so setObject(1, 5) becomes
                // "setObject[1, 5]".
                calls.add(method.getName() + Arrays.toString(args));
                return null;
            });
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                return statement;
            });
    }

    @Test
    public void selectBindsTheCriteriaValuesInOrder() throws Exception {
        Criterion criterion = new AndCriterion(new BetweenCriterion(ID, 5, 9),
            new InCriterion(NAME, new Object[]{"a", "b"}));
        new Select("LOG", new Field[]{ID, NAME}, criterion, new Order(new Field[]{ID}, true)).createStatement(connection());
        // Between binds its bounds without a type. In binds each value with the field's type: 12
        // is Types.VARCHAR, and the ORDER BY binds nothing.
        assertEquals(Arrays.asList("prepareStatement", "setObject[1, 5]", "setObject[2, 9]",
            "setObject[3, a, 12]", "setObject[4, b, 12]"), calls);
    }

    @Test
    public void updateBindsTheCriterionAfterTheValues() throws Exception {
        new Update("LOG", new Field[]{NAME, ID}, new Object[]{"x", 7}, new EqualCriterion(ID, 3)).createStatement(connection());
        // The SET values bind first in field order, then the criterion; 4 is Types.INTEGER.
        assertEquals(Arrays.asList("prepareStatement", "setObject[1, x, 12]", "setObject[2, 7, 4]", "setObject[3, 3, 4]"), calls);
    }

    @Test
    public void insertAndDeleteBindTheirValues() throws Exception {
        new Insert("LOG", new Field[]{ID, NAME}, new Object[]{1, "n"}).createStatement(connection());
        new Delete("LOG", new EqualCriterion(NAME, "n")).createStatement(connection());
        assertEquals(Arrays.asList("prepareStatement", "setObject[1, 1, 4]", "setObject[2, n, 12]",
            "prepareStatement", "setObject[1, n, 12]"), calls);
    }

    @Test(expected = IllegalArgumentException.class)
    public void insertRefusesFieldsAndValuesOfDifferentCounts() {
        // Two fields with one value are refused in the constructor, before any statement is made.
        new Insert("LOG", new Field[]{ID, NAME}, new Object[]{1});
    }
}
