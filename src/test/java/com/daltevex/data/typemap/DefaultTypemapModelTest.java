/*
 * Checks the builders that DefaultTypemapModel hands out per class. Each builder must rebuild a
 * value from the text its toString gave, and must throw InvalidValueException for text that is
 * valid in some other form but not its own.
 */
package com.daltevex.data.typemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltevex.data.type.HierarchyElement;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Colour map entries are saved with toString and read back with the column's builder.
 */
class DefaultTypemapModelTest {

    private final DefaultTypemapModel typemapModel = new DefaultTypemapModel();

    @Test
    void valuesComeBackFromTheirText() throws Exception {
        final Date date = new Date(1357038030000L);
        // Date.toString drops milliseconds, so the timestamp ends in 000 to allow an exact round
        // trip.
        assertEquals(date, typemapModel.getBuilder(Date.class).create(date.toString()));
        assertEquals(-12, typemapModel.getBuilder(Integer.class).create("-12"));
        // The primitive double class has its own builder, and exponent form parses.
        assertEquals(2.5e10, typemapModel.getBuilder(double.class).create("2.5E10"));
        // assertEquals on boxed doubles treats NaN as equal to NaN, so NaN text round-trips.
        assertEquals(Double.NaN, typemapModel.getBuilder(Double.class).create("NaN"));
        // BigDecimal equality includes scale, so 1.50 must keep both decimals.
        assertEquals(new BigDecimal("1.50"), typemapModel.getBuilder(BigDecimal.class).create("1.50"));
        // Upper-case TRUE is accepted.
        assertEquals(Boolean.TRUE, typemapModel.getBuilder(Boolean.class).create("TRUE"));
        final HierarchyElement path = new HierarchyElement("a", "b", "c");
        // Three path parts survive the round trip through toString.
        assertEquals(path, typemapModel.getBuilder(HierarchyElement.class).create(path.toString()));
    }

    @Test
    void textsOfAnotherFormAreRejected() {
        // Decimal text is not an Integer.
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Integer.class).create("1.5"));
        // 3000000000 is above the int maximum 2147483647.
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Integer.class).create("3000000000"));
        // Hex form is refused for Double.
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Double.class).create("0x10"));
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Boolean.class).create("yes"));
        // A day that does not exist in its month is refused, so dates are not rolled over.
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Date.class).create("2013-02-30"));
        // A colour name is not accepted as Color text.
        assertThrows(InvalidValueException.class, () -> typemapModel.getBuilder(Color.class).create("red"));
    }
}
