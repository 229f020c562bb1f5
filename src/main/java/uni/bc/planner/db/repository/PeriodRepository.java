/*
 * Spring Data JPA CRUD repository for Period entities with Long ids.
 */
package uni.bc.planner.db.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import uni.bc.planner.db.model.Period;

public interface PeriodRepository extends JpaRepository<Period, Long> {
}
